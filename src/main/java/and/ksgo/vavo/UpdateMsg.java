package and.ksgo.vavo;

/**
 * 更新信息
 */
public class UpdateMsg {
	/** 更新说明 */
	public String memo;
	/** 版本名 */
	public String softVer;
	/** 下载地址 */
	public String softUrl;
	/** 版本号 */
	public int verId;
	/**
	 * Plain int fields like verId; they stay 0 when never set.
	 */
	public int adVer;
	public int scrAdVer;
	public int bindVer;
}
