/*
 * Draws the scrolling ground for one level: a ten-column window of the tile map is copied into a
 * TiledLayer each frame, then placed objects are drawn at their level positions. The constructor
 * loads the tileset and object images, and DrawPart does the per-frame copying, positioning and
 * drawing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public class Ground implements CommonValue {
	private TiledLayer GroundTiledLayer;
	private Image GroundImage;
	/**
	 * Images indexed by a Tree's T value, so the load order below fixes which image each T means.
	 */
	private Image[] Tree;
	
	/**
	 * Holds Tree objects that DrawPart draws.
	 */
	public Vector TreeList;		

	Ground(int GroundType) {
		String SourceImageName = "/tileset_"+GroundType+".png";
				try {
					GroundImage = Image.createImage(SourceImageName);				
					Tree = new Image[9];
					Tree[0] = Image.createImage("/tree1.png");
					Tree[1] = Image.createImage("/tree2.png");
					Tree[2] = Image.createImage("/heart.png");
					Tree[3] = Image.createImage("/end_level.png");
					Tree[4] = Image.createImage("/house.png");
					Tree[5] = Image.createImage("/house2.png");
					Tree[6] = Image.createImage("/lampost.png");
					Tree[7] = Image.createImage("/house3.png");
					Tree[8] = Image.createImage("/house4.png");					
				} catch (Exception ext) {
				}				
		GroundTiledLayer = new TiledLayer(SCREEN_MAXTILEW, SCREEN_MAXTILEH, GroundImage, TILE_WIDTH, TILE_HEIGHT);
		
		TreeList = new Vector(); 
		
	}
	
	void DrawPart(Graphics g, int[][] Level, int ScrollX, int ScrollY){
		// Resets the ten visible columns to tile 14 before copying.
		GroundTiledLayer.fillCells(0, 0, 10, SCREEN_MAXTILEH, 14);
		
		// The quotient picks the first level column to show, and the remainder shifts the layer
		// left by that many pixels so scrolling is pixel-smooth.
		int XTile = (ScrollX - CHAR_XOFFSET) / TILE_WIDTH;
		int XOffset = (ScrollX - CHAR_XOFFSET) % TILE_WIDTH;

		// Copy the currently visible part of the level into the tiled layer
		for(int i=0; i<10; i++) {
			// Level is indexed column first, so it needs at least XTile+10 columns and
			// SCREEN_MAXTILEH rows.
			for(int j=0; j<SCREEN_MAXTILEH; j++)
				GroundTiledLayer.setCell(i, j, Level[i + XTile][j]);
		}
		
		int ShowScrollY = ScrollY;
		// Clamping keeps the layer's y between -80 and 0, e.g. ScrollY 100 gives 80 and y 0, and
		// ScrollY -5 gives 0 and y -80.
		if(ShowScrollY<0) ShowScrollY=0;
		if(ShowScrollY>80) ShowScrollY = 80;		
		GroundTiledLayer.setPosition(-XOffset, -80+ShowScrollY);
				
		for(int i =0; i<TreeList.size(); i++){
			Tree nt =(Tree)TreeList.elementAt(i);
			int yScroll =CHAR_YOFFSET+(nt.Y - ShowScrollY);
			// The default lift of 56 applies to types 0, 1 and 3, and the other types override it.
			int Correction = 56;
			if(nt.T == 2) Correction = 8; 
			if(nt.T == 4) Correction = 115; 
			if(nt.T == 5) Correction = 87; 
			if(nt.T == 6) Correction = 70; 
			if(nt.T == 7) Correction = 100; 
			if(nt.T == 8) Correction = 87; 			
			// Anchor 0 is treated as top-left, and T must be 0 to 8.
			g.drawImage(Tree[nt.T],nt.X-ScrollX+CHAR_XOFFSET, SCREEN_HEIGHT - Correction - yScroll, 0);
		}		
		
		// Painted after the objects, so tiles cover any object pixels they overlap.
		GroundTiledLayer.paint(g);
		
	}	
}
