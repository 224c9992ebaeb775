/*
 * Shows one game's details in a single shared dialog. getInstance builds the dialog once, and the
 * constructor inflates the layout and scales child sizes and margins by the screen zoom factors.
 * showGame then fills the views for a game, gives the download manager this dialog's handler and
 * the game's id, sets the button for the game's state, and shows the dialog. Later download
 * messages reach GameDetailHandler, and onPackageInstalled switches the button to the start state.
 * The package-private fields are shared with the listeners and the handler in this package.
 */
package cyberix.tv.hall.gamedetail;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cyberix.tv.hall.model.GameItem;
import cyberix.tv.hall.config.ScreenSize;
import cyberix.tv.hall.download.DownloadManager;
import cyberix.tv.hall.component.DownLoadProgress;
import cyberix.tv.hall.image.ImageDisplay;
import cyberix.tv.hall.log.Logger;
import cyberix.tvjl.hall.R;

//游戏详情界面
public final class GameDetailDialog extends Dialog {

	/**
	 * It stays set until clearInstance drops it, so every getInstance call in between reuses the
	 * same views and the same context.
	 */
	public static GameDetailDialog instance;// 全局对象

	private RelativeLayout baseInfoLayout;// 游戏基本信息区域

	private ImageView gameLogo;// game logo

	private RelativeLayout descLayout;// 游戏描述区域

	private ImageView screenshot1;// 游戏截图1

	private ImageView screenshot2;// 游戏截图2

	private ImageView screenshotFrame1;// 边框1

	private ImageView screenshotFrame2;// 边框2

	private ScrollView detailScroll;// 游戏描述滑动条

	TextView detailText;// 游戏简略描述

	RelativeLayout downloadLayout;// 下载按钮父容器

	DownLoadProgress downloadProgress;// 下载按钮

	private TextView gameNameText;// 游戏名称

	private TextView gameSizeText;// 游戏大小

	private RelativeLayout rootLayout;// 根节点

	/**
	 * Created during field initialisation, before the constructor body runs. The no-argument
	 * Handler constructor ties it to the looper of the thread that builds the dialog, so
	 * getInstance must run on a thread with a looper.
	 */
	private Handler handler = new GameDetailHandler(GameDetailDialog.this);// 消息处理中心句柄

	/**
	 * Stays null until the first showGame call, which onPackageInstalled checks before touching
	 * it.
	 */
	GameItem game;// 当前展示游戏缓存对象

	Context context;// dialog所在的上下文环境

	/**
	 * Fetched in showGame on first use rather than in the constructor.
	 */
	DownloadManager downloadManager;// 下载管理对象

	/**
	 * Holds the two full screenshot addresses that showGame builds from the game's comma-separated
	 * screenshot field.
	 */
	private String[] imageUrls;// 图片url地址

	/**
	 * 构造器
	 * 
	 * @param context
	 */
	private GameDetailDialog(Context context) {
		super(context, R.style.Theme_dialog);
		this.context = context;
		// The back key closes the dialog, but a touch outside it does not.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);

		rootLayout = (RelativeLayout) RelativeLayout.inflate(context,
				R.layout.gamedetail, null);

		// 设置dialog宽高
		this.setContentView(rootLayout);
		// setContentView runs first so that the window attributes apply to the inflated layout and
		// findViewById below can reach its children.
		Window dialogWindow = this.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The window is a 1496 by 984 design size scaled per axis; for example, with widthZoom 0.5
		// the width becomes 748 pixels, and the int cast drops any fraction.
		lp.width = (int) ((1496) * ScreenSize.widthZoom);
		lp.height = (int) ((984) * ScreenSize.heightZoom);
		lp.gravity = Gravity.CENTER;

		dialogWindow.setAttributes(lp);

		// 初始化内部子控件
		if(baseInfoLayout==null)
			baseInfoLayout = (RelativeLayout) findViewById(R.id.detail_gamebaseinfo);
		// These null checks always pass, because the fields start null and only this constructor
		// assigns them.
		if(gameLogo==null)
		 gameLogo = (ImageView) findViewById(R.id.detail_game_logo);
		if(descLayout==null)
		 descLayout = (RelativeLayout) findViewById(R.id.detail_descpart);

		if(screenshot1==null)
		 screenshot1 = (ImageView) findViewById(R.id.detail_img1);
		if(screenshot2==null)
		 screenshot2 = (ImageView) findViewById(R.id.detail_img2);

		if(screenshotFrame1==null)
		 screenshotFrame1 = (ImageView) findViewById(R.id.detail_imgkuang1);
		if(screenshotFrame2==null)
		 screenshotFrame2 = (ImageView) findViewById(R.id.detail_imgkuang2);

		if(detailScroll==null)
		 detailScroll = (ScrollView) findViewById(R.id.txtDetailScroll);
		if(detailText==null)
		 detailText = (TextView) findViewById(R.id.detail_gamedetail);

		if(downloadLayout==null)
		 downloadLayout = (RelativeLayout) findViewById(R.id.download);
		if(downloadProgress==null)
		 downloadProgress = (DownLoadProgress) findViewById(R.id.downLoadProgress);

		if(gameNameText==null)
		 gameNameText = (TextView) findViewById(R.id.detail_game_name);
		if(gameSizeText==null)
		 gameSizeText = (TextView) findViewById(R.id.detail_game_size);
		
		// downloadText is declared further down but assigned here with the other views; showGame,
		// onPackageInstalled and the handler all write the button label through it.
		if(downloadText==null)
		 downloadText=(TextView) findViewById(R.id.downloadText);

		// 设置内部子控件布局

		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) baseInfoLayout
				.getLayoutParams();
		// Each size and margin is a design pixel value times its axis zoom factor, which keeps the
		// proportions on other screens.
		layoutParams.width = (int) (368 * ScreenSize.widthZoom);
		layoutParams.setMargins((int) (44 * ScreenSize.widthZoom),
				(int) (96 * ScreenSize.heightZoom), 0, 0);

		layoutParams = (android.widget.RelativeLayout.LayoutParams) gameLogo
				.getLayoutParams();
		layoutParams.width = (int) (150 * ScreenSize.widthZoom);
		// The height also uses widthZoom, so the logo stays square when the two zoom factors
		// differ.
		layoutParams.height = (int) (150 * ScreenSize.widthZoom);

		layoutParams = (android.widget.RelativeLayout.LayoutParams) descLayout
				.getLayoutParams();
		layoutParams.setMargins((int) (405 * ScreenSize.widthZoom),
				(int) (31 * ScreenSize.heightZoom),
				(int) (26 * ScreenSize.widthZoom),
				(int) (39 * ScreenSize.heightZoom));

		layoutParams = (android.widget.RelativeLayout.LayoutParams) screenshot1
				.getLayoutParams();
		layoutParams.width = (int) (472 * ScreenSize.widthZoom);
		layoutParams.height = (int) (285 * ScreenSize.heightZoom);
		layoutParams.setMargins((int) (0 * ScreenSize.widthZoom),
				(int) (10 * ScreenSize.heightZoom),
				(int) (26 * ScreenSize.widthZoom), 0);

		layoutParams = (android.widget.RelativeLayout.LayoutParams) screenshot2
				.getLayoutParams();
		layoutParams.width = (int) (472 * ScreenSize.widthZoom);
		layoutParams.height = (int) (285 * ScreenSize.heightZoom);
		// The second screenshot has a 510 design-pixel left margin against the first one's 472
		// width, which leaves a 38 design-pixel gap between them.
		layoutParams.setMargins((int) (510 * ScreenSize.widthZoom),
				(int) (10 * ScreenSize.heightZoom),
				(int) (26 * ScreenSize.widthZoom), 0);

		layoutParams = (android.widget.RelativeLayout.LayoutParams) screenshotFrame1
				.getLayoutParams();
		// Each frame gets the same size and margins as its screenshot.
		layoutParams.width = (int) (472 * ScreenSize.widthZoom);
		layoutParams.height = (int) (285 * ScreenSize.heightZoom);
		layoutParams.setMargins((int) (0 * ScreenSize.widthZoom),
				(int) (10 * ScreenSize.heightZoom),
				(int) (26 * ScreenSize.widthZoom), 0);

		layoutParams = (android.widget.RelativeLayout.LayoutParams) screenshotFrame2
				.getLayoutParams();
		layoutParams.width = (int) (472 * ScreenSize.widthZoom);
		layoutParams.height = (int) (285 * ScreenSize.heightZoom);
		layoutParams.setMargins((int) (510 * ScreenSize.widthZoom),
				(int) (10 * ScreenSize.heightZoom),
				(int) (26 * ScreenSize.widthZoom), 0);

	}

	/**
	 * 获取静态实例
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public synchronized static GameDetailDialog getInstance(Context context) {
		// Because the method is synchronized, only one dialog is created even if two threads call
		// it at once. The context argument is used only on the creating call, and later calls
		// return the existing dialog with its first context.
		if (instance == null) {
			instance = new GameDetailDialog(context);
		}

		return instance;
	}

	// 销毁实例对象
	public static void clearInstance() {
		// This only drops the reference and does not dismiss the dialog; the next getInstance
		// builds a new one.
		instance = null;
	}

	/**
	 * 安装消息事件
	 * 
	 * @param packageName
	 */
	public final void onPackageInstalled(String packageName) {
		Logger.log("GameDetail install packagename = " + packageName);
		// Ignores installs of other packages and calls made before any game was shown; compareTo
		// returns 0 only for equal strings.
		if (game == null || game.packageName.compareTo(packageName) != 0)
			return;

		downloadProgress.reset();
		downloadProgress.setBackgroundResource(R.drawable.start_game);
		downloadText.setText(context.getString(R.string.installed));
	}

	TextView downloadText;

	/**
	 * 展现游戏详情
	 * 
	 * @param game
	 */
	public final void showGame(GameItem game) {

		// The listeners, the handler and onPackageInstalled all read this field at event time.
		this.game = game;

		// The screenshot field needs at least two comma-separated entries, and each one gets a
		// fixed prefix and ".jpg". For example, "a,b" gives addresses ending in "a.jpg" and
		// "b.jpg"; any entries after the second are ignored.
		this.imageUrls = this.game.screenshot.split(",");
		imageUrls[0] = "http://static.example/hall/609/games/"
				+ imageUrls[0] + ".jpg";
		imageUrls[1] = "http://static.example/hall/609/games/"
				+ imageUrls[1] + ".jpg";

		if (downloadManager == null)
			downloadManager = DownloadManager.getInstance();

		// This is set before the button can start a download, so updates for this game go to this
		// dialog's handler.
		downloadManager.setListHandler(handler);
		downloadManager.setCurrentId(this.game.id);
		Logger.log("findView--cur_game.iconUrl=" + this.game.iconUrl);
		ImageDisplay.displayImage(this.game.iconUrl, this.gameLogo);

		ImageDisplay.displayImage(imageUrls[0], this.screenshot1);
		ImageDisplay.displayImage(imageUrls[1], this.screenshot2);

		// The description stores line breaks as a backslash followed by n, and replace turns each
		// pair into a real newline.
		this.detailText.setText(this.game.desc.replace("\\n", "\n"));
		// The dialog is reused between games, so the description scrolls back to the top.
		this.detailScroll.scrollTo(0, 0);
		// Each call attaches new listeners that replace the earlier ones.
		this.detailScroll
				.setOnFocusChangeListener(new DescFocusListener(this));
		this.downloadProgress.setOnClickListener(new DownloadClickListener(this));
		// The reset clears progress left from the previous game before the state switch below sets
		// it again. Focus goes to the button so the remote's OK key reaches it first.
		this.downloadProgress.reset();
		this.downloadProgress.setFocusable(true);
		this.downloadProgress.setFocusableInTouchMode(true);
		this.downloadProgress.requestFocus();
		this.downloadProgress
				.setOnFocusChangeListener(new DownloadFocusListener(this));

		this.gameNameText.setText(game.name);
		this.gameSizeText.setText("大小:" + game.size);

		// setGameState
		Logger.log("setView game.name = " + game.name + " state = " + game.state);
		// This mirrors GameDetailHandler's switch, so the button opens in the game's current
		// state. States 3 and 8 set no drawable, and any value not listed changes nothing after
		// the reset.
		switch (game.state) {
		case 1: // 已安装
			this.downloadProgress.setBackgroundResource(R.drawable.start_game);
			this.downloadText.setText(context.getString(R.string.installed));
			break;
		case 2: // 未安装
			this.downloadProgress.setBackgroundResource(R.drawable.download);
			this.downloadText.setText(context
					.getString(R.string.uninstalled));
			break;
		case 3: // 准备下载
			this.downloadText
					.setText(context.getString(R.string.pre_download));
			break;
		case 4: // 下载中
			this.downloadProgress
					.setBackgroundResource(R.drawable.download_per);

			this.downloadProgress.setProgress(game.progress);
			this.downloadProgress.refresh();
			this.downloadText.setText(context.getString(R.string.downloading));
			break;
		case 5: // 下载失败
			this.downloadProgress.setBackgroundResource(R.drawable.download);
			this.downloadText.setText(context
					.getString(R.string.download_failed));
			break;
		case 6: // 等待下载
			this.downloadProgress.setBackgroundResource(R.drawable.download);
			this.downloadText
					.setText(context.getString(R.string.download_wait));
			break;
		case 7: // 下载已停止
			this.downloadProgress
					.setBackgroundResource(R.drawable.stop_download);
			this.downloadText
					.setText(context.getString(R.string.download_stop));
			break;
		case 8: // 下载完成，准备安装
			this.downloadProgress.setProgress(game.progress);
			this.downloadProgress.refresh();
			this.downloadText.setText(context.getString(R.string.pre_install));
			break;
		default:
			break;
		}
		// show is called last, so the dialog appears already filled.
		this.show();
	}

}
