/*
 * Start-up screen that plays an intro animation, then loads the game catalogue before opening the
 * hall. onCreate writes config, storage, image loader and screen measurements into shared static
 * classes, then starts the animation; its listener posts message 1 to WelcomeHandler, which either
 * runs an update check or calls onNoUpdate, which posts message 3. Message 3 runs initGameInfo on
 * the main thread, filling the ApiConfig lists from XML feeds with bundled fallbacks, then starts
 * WaitForIconsThread, which posts message 2 once dataLoaded is true to move on to HallActivity.
 */
package cyberix.tvjl.hall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import cyberix.tv.hall.model.GameItem;
import cyberix.tv.hall.config.ApiConfig;
import cyberix.tv.hall.config.ScreenSize;
import cyberix.tv.hall.log.Logger;
import cyberix.tv.hall.parser.AdHandler;
import cyberix.tv.hall.parser.GameIdHandler;
import cyberix.tv.hall.parser.GameInfoHandler;
import cyberix.tv.hall.progress.ProgressDialogHelper;
import cyberix.tv.hall.update.NetUtils;
import cyberix.tv.hall.update.StorageUtils;
import cyberix.tv.hall.update.UpdateCallback;
import cyberix.tvjl.hall.R;

public class WelcomeActivity extends Activity implements UpdateCallback {

    /**
     * Created in onCreate as a WelcomeHandler. The animation listener, the poll thread and
     * onNoUpdate all post to it, so it must exist before the animation starts.
     */
    Handler handler;

    private ImageView welcomeImage;

    /**
     * Initialised from ApiConfig.updateEnabled at construction and refreshed in onCreate.
     * WelcomeHandler reads it on message 1 to choose between an update check and going straight to
     * data loading.
     */
    boolean needUpdate = ApiConfig.updateEnabled;

    /**
     * Set only at the end of a fully successful initGameInfo. WaitForIconsThread polls it from its
     * own thread.
     */
    boolean dataLoaded = false;

    public static Activity currentActivity;

    /**
     * UpdateCallback hook. WelcomeHandler also calls it directly when updates are off, and it
     * posts message 3 to start loading catalogue data.
     */
    @Override
    public final void onNoUpdate() {
        handler.sendEmptyMessage(3);
    }

    /**
     * Shared lists are emptied first, so a repeated run does not append duplicates. A null game
     * list stream, or any exception outside the ad parse, hides the progress dialog and shows an
     * alert whose button finishes the activity; dataLoaded then stays false.
     */
    static void initGameInfo(WelcomeActivity welcomeActivity) {
        try {
            if (ApiConfig.adList != null) {
                if (!ApiConfig.adList.isEmpty()) {
                    ApiConfig.adList.clear();
                }
            }

            if (ApiConfig.gameList != null) {
                if (!ApiConfig.gameList.isEmpty()) {
                    ApiConfig.gameList.clear();
                }
            }

            if (ApiConfig.hallList != null) {
                if (!ApiConfig.hallList.isEmpty()) {
                    ApiConfig.hallList.clear();
                }
            }

            // 获取所有游戏
            String allGameUrl = "http://hall.example/tv/609/gamelist.xml";
            Logger.log("initGameInfo");
            InputStream allGames = NetUtils.postForStream(allGameUrl);

            // One parser instance is reused for all three feeds, each time with a fresh handler.
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();

            Logger.log("----ls is =" + allGames);
            // Unlike the ad and hot feeds, the full game list has no bundled fallback, so a null
            // stream aborts start-up with the alert.
            if (allGames != null) {
                parser.parse(allGames, new GameInfoHandler());
            }
            else
            {
                ProgressDialogHelper.getInstance(welcomeActivity).hide();
                new AlertDialog.Builder(welcomeActivity).setTitle("系统提示").setMessage("请检查网络重试")
                        .setPositiveButton("确认", new ExitDialogClickListener(welcomeActivity)).show();
                return;
            }

            // Each game gets state 1 when its packageName is installed on the device and state 2
            // otherwise.
            for (int j = 0; j < ApiConfig.gameList.size(); ++j) {
                if (NetUtils.isPackageInstalled(welcomeActivity,
                        ApiConfig.gameList.get(j).packageName)) {
                    ApiConfig.gameList.get(j).state = 1;
                } else {
                    ApiConfig.gameList.get(j).state = 2;
                }
            }

            // 获取广告
            String getAdUrl = "http://hall.example/tv/609/adlist.xml";
            InputStream adInput = NetUtils.postForStream(getAdUrl);
            Logger.log("----ls adInput =" + adInput);

            // When the request yields no stream, the ad list bundled as a raw resource is parsed
            // instead.
            if (adInput == null) {
                adInput = welcomeActivity.getResources().openRawResource(R.raw.adlist);
            }

            // Ad parse errors are only logged, so a bad ad feed does not stop start-up.
            try {
                parser.parse(adInput, new AdHandler());
            } catch (Exception e) {
                Logger.log("Exception err in getAd " + e.toString());

            }

            // 获取热门游戏
            String getHotGameUrl = "http://hall.example/tv/609/game_hot.xml";

            InputStream hotGames = NetUtils.postForStream(getHotGameUrl);
            Logger.log("----ls hotGame =" + hotGames);

            if (hotGames == null) {
                hotGames = welcomeActivity.getResources().openRawResource(R.raw.game_hot);
            }
            // Unlike the ad parse, a failure here reaches the outer catch and aborts start-up.
            parser.parse(hotGames, new GameIdHandler());

            // hallList follows the order of hotGameIds, and ids with no matching game are dropped.
            // For example, ids [7, 3] with gameList holding games 3 and 7 give hallList [7, 3].
            for (int i = 0; i < ApiConfig.hotGameIds.size(); ++i) {
                int hotGameId = ApiConfig.hotGameIds.get(i);

                // 根据拿到的热门游戏id到allGames中寻找GameItem
                for (int j = 0; j < ApiConfig.gameList.size(); ++j) {
                    if (hotGameId == ApiConfig.gameList.get(j).id) {
                        GameItem item = ApiConfig.gameList.get(j);
                        Logger.log("game name = " + item.name);
                        ApiConfig.hallList.add(item);
                    }
                }
            }

            // Reached only when every earlier step succeeded. This is the flag WaitForIconsThread
            // waits for.
            welcomeActivity.dataLoaded = true;
        } catch (Exception e) {
            Logger.log("initGameInfo err:" + e.toString());
            ProgressDialogHelper.getInstance(welcomeActivity).hide();
            new AlertDialog.Builder(welcomeActivity).setTitle("系统提示").setMessage("请检查网络重试")
                    .setPositiveButton("确认", new ExitDialogClickListener(welcomeActivity)).show();
        }

    }

    /**
     * Called by message 3 right after initGameInfo. The thread polls dataLoaded off the main
     * thread.
     */
    public final void waitForIcons() {
        new WaitForIconsThread(this).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置配置信息，是否需要更新
        ApiConfig.initialized = true;
        // Updates are forced off here, and needUpdate is reassigned because its field initialiser
        // ran before this line.
        ApiConfig.updateEnabled = false;
        needUpdate = ApiConfig.updateEnabled;

        // 初始化数据存放目录
        int flag = StorageUtils.initHallPath();
        // Result codes of initHallPath: 2, 3 and 20 only show a toast and start-up continues, 10
        // also creates the image cache directory, and any other value does nothing.
        switch (flag) {
            case 2:
                Toast.makeText(this, R.string.sd_share, Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(this, R.string.sd_cannot_use, Toast.LENGTH_LONG).show();
                break;
            case 10:
                StorageUtils.ensureImageCacheDir();
                break;
            case 20:
                Toast.makeText(this, R.string.sd_fail, Toast.LENGTH_LONG).show();
                break;
        }

        // Configure and initialize the image loader
        final Context appContext = getApplicationContext();
        // Sets up the shared ImageLoader: it keeps one cached size per image in memory, names disk
        // cache files by the MD5 of the image URI, and processes the newest queued task first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                appContext).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);

        currentActivity = this;

        // 设置全屏显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics dispMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);

        ScreenSize.screenHeight = dispMetrics.heightPixels;
        ScreenSize.screenWidth = dispMetrics.widthPixels;
        Logger.log("PhoneSize.cur_Hieght = " + ScreenSize.screenHeight + "PhoneSize.cur_Width = "
                + ScreenSize.screenWidth);
        ScreenSize.scale = dispMetrics.density;
        // Scale factors are taken against a 1920 x 1082 reference. For example, a 1280 x 720
        // screen gives a widthZoom of about 0.667 and a heightZoom of about 0.665.
        ScreenSize.widthZoom = (ScreenSize.screenWidth) / 1920.0F;
        ScreenSize.heightZoom = (ScreenSize.screenHeight) / 1082.0F;
        Logger.log("width_zoom = " + ScreenSize.widthZoom + " height_zoom =" + ScreenSize.heightZoom
                + "desity = " + ScreenSize.scale);

        Window window = getWindow();
        if (null != window) {
            Rect frame = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(frame);
            ScreenSize.statusBarTop = frame.top;
        }

        // Must be created before the animation starts, because the animation listener posts
        // message 1 to it when the animation ends.
        handler = new WelcomeHandler(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.welcome);
        Logger.log("welcome findview");
        welcomeImage = (ImageView) findViewById(R.id.imgWelcome);

        Animation welcomeAnimations = AnimationUtils.loadAnimation(this,
                R.anim.welcome_animation_in);

        welcomeImage.startAnimation(welcomeAnimations);

        // The listener's onAnimationEnd drives the rest of start-up. Attaching it right after
        // startAnimation, on the same thread, is still before the animation can finish.
        welcomeAnimations
                .setAnimationListener(new WelcomeAnimationListener(this));

    }

}
