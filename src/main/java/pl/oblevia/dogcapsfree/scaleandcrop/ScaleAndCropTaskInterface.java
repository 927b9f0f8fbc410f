package pl.oblevia.dogcapsfree.scaleandcrop;

/**
 * Interfejs klas notyfikowanych o przebiegu zadania
 * skalowania i cropowania
 *
 */
public interface ScaleAndCropTaskInterface {
	
	//	Metoda notyfikująca o zakończeniu zadania
	public void scaleAndCropFinished(Boolean result);
	
	/**
	 * msg is the exception message and may be null.
	 */
	public void scaleAndCropError(String msg);
	
	/**
	 * value is a percentage, at most 100.
	 */
	public void scaleAndCropProgress(Integer value);
	
}
