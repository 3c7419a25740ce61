/**
 * Shared sizes, in pixels unless noted. Level tile arrays are indexed [column][row], with row 0 at
 * the top.
 */
public interface CommonValue
{

    // Screen characteristic
    public int	SCREEN_WIDTH	= 176;
    public int	SCREEN_HEIGHT	= 220;
    public int	SCREEN_MAXTILEH	= 15;				// How many tiles vertically
    public int	SCREEN_MAXTILEW	= 15;				// How many tiles horizontally

    // Tile characteristic
    public int	STEP_MOVE		= 4;				// How many pixels of movement per
                                                    // keypress
    public int	TILE_WIDTH		= 20;				// How many pixels / tile
    public int	TILE_HEIGHT		= 20;
    public int	TILE_ROWS		= 1;
    public int	TILE_COLUMNS	= 3;
    public int	ASCII_START		= 0x30;
    public int	LOSE_LEVEL		= -30;

    public int	CHAR_XOFFSET	= 64;
    public int	CHAR_YOFFSET	= 60;
    public int	BACKGROUND_W	= 120;
    public int	BACKGROUND_H	= 300;

    public int	TREE_ADJUST		= 4;
}
