package and.ksgo.vavo;

/**
 * 广告信息
 */
public class AdInfo {
	/** 允许显示的网络：1 wifi，10 net，100 wap，可相加 */
	public int netType;
}
