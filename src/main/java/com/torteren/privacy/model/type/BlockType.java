package com.torteren.privacy.model.type;

/**
 * 阻断类型
 */
public class BlockType {

	/**阻断电话*/
	public static final int BLOCK_CALL = 1;
	
	/**阻断短信*/
	public static final int BLOCK_SMS = 0;
	
	/**阻断所有*/
	public static final int BLOCK_ALL = 2;
}
