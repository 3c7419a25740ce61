/**
 * Each key is a distinct bit, so held keys combine with OR.
 */
public interface KeyValue {
	int KEY_UP = 0x0001; 
	int KEY_DOWN = 0x0002; 
	int KEY_RIGHT = 0x0004; 
	int KEY_LEFT = 0x0008; 
	int KEY_ACTION = 0x0010; 
	int KEY_FIRE = 0x0020; 
}
