/**
 * Level position and image index T of an object that Ground draws.
 */
public class Tree {
	public int X;
	public int Y;
	public int T;

	Tree(int _X, int _Y, int _T) {		
		X=_X;
		Y=_Y;
		T=_T;
	}
}
