package pl.oblevia.dogcapsfree.scaleandcrop;

/**
 * Parametry do wycinania Bitmapy
 *
 */
public class ScaleAndCropParams {

	/**
	 * Floats let the task multiply by a ratio; ScaleAndCropImage truncates them to int.
	 */
	public float scaleX; 					//	Skala w poziomie
	public float scaleY;					//	Skala w pionie
	public float cutBottom;				//	Przycięcie u dołu
	public float cutLeft;					//	Przycięcie po lewej
	public float cutRight;					//	Przycięcie po prawej
	public float cutTop;					//	Przycięcie u góry


	/**
	 * Inicjalizacja z przekazaniem wartości. Do skalowania i przycinania.
	 * 
	 */
	public ScaleAndCropParams(int scaleX, int scaleY, int cutLeft, int cutRight, int cutTop, int cutBottom) {
		// Argument order is left, right, top, bottom, unlike crop(), which takes left, top, right,
		// bottom.
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.cutBottom = cutBottom;
		this.cutLeft = cutLeft;
		this.cutRight = cutRight;
		this.cutTop = cutTop;
	}
	
	/**
	 * Konstruktor kopiujący
	 * 
	 * @param source Parametr wejściowy do kopiowania
	 */
	public ScaleAndCropParams(ScaleAndCropParams source) {
		// A copy lets each file be adjusted without changing the shared table entry.
		this.scaleX = source.scaleX;
		this.scaleY = source.scaleY;
		this.cutBottom = source.cutBottom;
		this.cutLeft = source.cutLeft;
		this.cutRight = source.cutRight;
		this.cutTop = source.cutTop;
	}
	

	/**
	 * Zerowanie cięć
	 */
	public void zeroCuts() {
		// Scale values are left untouched.
		cutBottom = 0;
		cutLeft = 0;
		cutRight = 0;
		cutTop = 0;
	}
	
	/**
	 * Toooostring ;-)
	 * 
	 */
	@Override
	public String toString() {
		return "[ W: "+ scaleX + " H: " + scaleY + " L: " + cutLeft + " R: " + cutRight + " T: " + cutTop + " B: " + cutBottom + " ]"; 
	}
}
