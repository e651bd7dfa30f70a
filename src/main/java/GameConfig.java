/**
 * Shared static settings that other classes read directly: frame and pause timings, the player's
 * start position, tile size, the bounds of the play area inside a 176 by 208 screen, score values,
 * and the text lines for the help, controls and ending screens. Only levelScores, controlsText and
 * endingText are final, and the other fields can be reassigned at run time.
 */
public class GameConfig
{
	public static int frameDelay = 20;
	public static String optionStoreName = "erdoaceo";
	public static String recordStoreName = "erdoacer";
	public static int playerStartY = 180;
	public static int playerStartX = 40;
	public static int tileSize = 16;
	public static int shortDelay = 1000;
	public static int longDelay = 1500;
	public static int respawnDelay = 1000;
	/**
	 * Update ticks that the level intro shows its first and its second panel for; each must be > 0.
	 */
	public static int introFirstTicks = 50;
	public static int introSecondTicks = 50;
	public static int viewLeft = 0;
	public static int viewWidth = 176;
	/**
	 * The play area runs from row 24 to row 184, 160 pixels tall, which matches the 176 by 160
	 * clip that Projectile sets at viewLeft, viewTop.
	 */
	public static int viewTop = 24;
	public static int viewBottom = 184;
	public static int screenWidth = 176;
	public static int screenHeight = 208;
	public static final int[] levelScores = { 2500, 5000, 8000, 12000, 15000, 20000, 24000, 29500 };

	public static String[] helpText = { "", "", "-====帮助====-", "", "+++游戏说明+++", "战机在一次飞行", "中脱离了编队，", "中了敌机的埋伏,", "战机历尽艰辛，", "你要突破敌机的", "围攻，争取最终", "胜利。紧张激烈", "的战斗开始了……", "", "+++游戏规则+++", "战机在空中飞行", "依靠上下左右移", "动躲避敌人的攻", "击，并发射子弹", "或使用保险打击", "敌人。战机被敌", "人打中或碰到会", "失去生命数量", "", "+++操作方法+++", "数字键2", "摇杆上", "---向上移动---", "数字键8", "摇杆下", "---向下移动---", "数字键4", "摇杆左", "---向左移动---", "数字键6", "摇杆右", "---向右移动---", "数字键5", "OK键", "-使用护身武器-", "", "+++关于+++", "示例网络", "发行商", "代理发行", "客服电话：", "00000000", "邮箱：", "sms@publisher.example", "", "+++内容提供+++", "示例游戏", "工作室", "www.developer.example", "游戏版本:1.0" };

	/**
	 * Repeats the controls section of helpText.
	 */
	public static final String[] controlsText = { "", "+++操作方法+++", "数字键2", "摇杆上",//操作说明
			"---向上移动---", "数字键8", "摇杆下", "---向下移动---", "数字键4",
			"摇杆左", "---向左移动---", "数字键6", "摇杆右", "---向右移动---",
			"数字键5", "OK键", "-使用护身武器-", "" };

	public static final String[] endingText = { "战机成功回到大",//游戏结束界面
			"本营，我们飞行", "员期待着下次战", "斗的来临。", "未完待续……", "", "-=游戏制作=-",
			"", "=策划=", "Alex", "", "=程序=", "Sam", "Kim", "", "=美术=",
			"Jordan", "", "=音乐=", "Robin", "", "=关卡=", "Kim", "Alex",
			"Sam", "", "=移植=", "Sam", "", "2005 STUDIO" };
}
