/*
 * Full-screen landscape hall screen with three horizontal ViewPagers of game grids and two ad
 * images, all placed by scaling coordinates from a 1920x1082 design. The pagers show hot games
 * from ApiConfig.hallList, all games from ApiConfig.gameList, and the static haveGames list.
 * onCreate computes the zoom factors into ScreenSize before any layout, then fills haveGames and
 * builds the pagers. updateHaveGames rebuilds the haveGames pager from other classes through the
 * static hallActivity, haveGamePager and haveGamePages. Touch is ignored, and onKeyDown handles a
 * two-press back exit that empties the shared ApiConfig lists and keeps focus from leaving the top
 * and bottom rows.
 */
package cyberix.tvjl.hall.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import cyberix.tv.hall.model.AdItem;
import cyberix.tv.hall.model.GameItem;
import cyberix.tv.hall.adapter.GameGridAdapter;
import cyberix.tv.hall.adapter.MyOnPagerChangeListener;
import cyberix.tv.hall.adapter.ViewPageAdapter;
import cyberix.tv.hall.config.ApiConfig;
import cyberix.tv.hall.config.ScreenSize;
import cyberix.tv.hall.gamedetail.GameDetailDialog;
import cyberix.tv.hall.image.ImageDisplay;
import cyberix.tv.hall.log.Logger;
import cyberix.tvjl.hall.R;

public class HallActivity extends Activity implements OnClickListener, OnFocusChangeListener
{

    /**
     * A game with this id shows the wait icon and no name, and a click on it opens nothing; -100 is
     * no game's id.
     */
    public static int waitingGameId = -100;

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private long lastBackTime = 0;

    private String apkPath = "sdcard/cyberix.tvddz_1.0.apk";

    /**
     * Static list of the entries from ApiConfig.gameList whose status is 1; updateHaveGames edits
     * it from other classes.
     */
    public static List<GameItem> haveGames = new ArrayList();

    /**
     * Set at the start of onCreate; updateHaveGames uses it for its inflater and adapters, so
     * calling that method before onCreate throws NullPointerException.
     */
    public static Activity hallActivity;

    public ViewPager hotGamePager;

    public ViewPager allGamePager;

    public static ViewPager haveGamePager;

    public MyOnPagerChangeListener hotGameListener;

    public MyOnPagerChangeListener allGameListener;

    public static MyOnPagerChangeListener haveGameListener;

    private ArrayList allGamePages;

    private ArrayList hotGamePages;

    /**
     * Static, like haveGamePager, so updateHaveGames can clear and refill the same page list the
     * pager was built from.
     */
    private static ArrayList haveGamePages;

    public ImageView adImage1;

    public ImageView adImage2;

    public ImageView adBgImage1;

    public ImageView adBgImage2;

    /**
     * Splits ApiConfig.hallList into pages of five, one GridView per page; for example, 12 entries
     * give pages [0-4], [5-9] and [10-11], and an empty list gives a pager with no pages.
     */
    private void initHotGamePager()
    {
        hotGamePager = (ViewPager) findViewById(R.id.hall_hotgame_viewpager);
        hotGameListener = new MyOnPagerChangeListener();
        hotGamePager.setOnPageChangeListener(hotGameListener);
        // The hot row takes initial focus, and onKeyDown treats this row as the top one when it
        // swallows DPAD_UP.
        hotGamePager.requestFocus();

        RelativeLayout.LayoutParams params = (LayoutParams) hotGamePager.getLayoutParams();
        // Design coordinates assume 1920x1082; on a 1280-wide screen widthZoom is 0.667, so left
        // becomes (int)(409*0.667) = 272.
        int left = (int) (409 * ScreenSize.widthZoom);
        int top = (int) (237 * ScreenSize.heightZoom);
        params.width = (int) (1288 * ScreenSize.widthZoom);
        params.height = (int) (175 * ScreenSize.heightZoom);
        params.setMargins(left, top, 0, 0);

        LayoutInflater inflater = getLayoutInflater();
        hotGamePages = new ArrayList();
        for (int i = 0; i < ApiConfig.hallList.size(); i += 5)
        {
            ArrayList gamePageList = new ArrayList();
            for (int j = i; j < i + 5 && j <= ApiConfig.hallList.size() - 1; j++)
            {
                gamePageList.add(ApiConfig.hallList.get(j));
            }
            GridView grid = (GridView) inflater.inflate(R.layout.gridview, null);
            int space = (int) (110 * ScreenSize.widthZoom);
            grid.setHorizontalSpacing(space);
            grid.setVerticalSpacing(0);
            grid.setOnItemClickListener(new HallListItemClickListener(this));
            grid.setAdapter(new GameGridAdapter(this, gamePageList));
            hotGamePages.add(grid);
        }
        hotGamePager.setAdapter(new ViewPageAdapter(hotGamePages));

    }

    private void initHaveGamePager()
    {
        haveGamePager = (ViewPager) findViewById(R.id.hall_havegame_viewpager);
        haveGameListener = new MyOnPagerChangeListener();
        haveGamePager.setOnPageChangeListener(haveGameListener);

        RelativeLayout.LayoutParams params = (LayoutParams) haveGamePager.getLayoutParams();
        int left = (int) (409 * ScreenSize.widthZoom);
        // A top of 657 places this row below the all-games row at 447, and onKeyDown treats it as
        // the bottom row.
        int top = (int) (657 * ScreenSize.heightZoom);
        params.width = (int) (1288 * ScreenSize.widthZoom);
        params.height = (int) (175 * ScreenSize.heightZoom);
        params.setMargins(left, top, 0, 0);

        LayoutInflater inflater = getLayoutInflater();
        haveGamePages = new ArrayList();
        for (int i = 0; i < haveGames.size(); i += 5)
        {
            ArrayList gamePageList = new ArrayList();
            for (int j = i; j < i + 5 && j <= haveGames.size() - 1; j++)
            {
                gamePageList.add(haveGames.get(j));
            }
            GridView grid = (GridView) inflater.inflate(R.layout.gridview, null);
            int space = (int) (110 * ScreenSize.widthZoom);
            grid.setHorizontalSpacing(space);
            grid.setVerticalSpacing(0);
            grid.setOnItemClickListener(new HallHotItemClickListener(this));
            grid.setAdapter(new GameGridAdapter(this, gamePageList));
            haveGamePages.add(grid);
        }
        haveGamePager.setAdapter(new ViewPageAdapter(haveGamePages));
    }

    private void initAllGamePager()
    {
        allGamePager = (ViewPager) findViewById(R.id.hall_allgame_viewpager);
        allGameListener = new MyOnPagerChangeListener();
        allGamePager.setOnPageChangeListener(allGameListener);

        RelativeLayout.LayoutParams params = (LayoutParams) allGamePager.getLayoutParams();
        int left = (int) (409 * ScreenSize.widthZoom);
        int top = (int) (447 * ScreenSize.heightZoom);
        params.width = (int) (1288 * ScreenSize.widthZoom);
        params.height = (int) (175 * ScreenSize.heightZoom);
        params.setMargins(left, top, 0, 0);

        LayoutInflater inflater = getLayoutInflater();
        allGamePages = new ArrayList();
        for (int i = 0; i < ApiConfig.gameList.size(); i += 5)
        {
            ArrayList gamePageList = new ArrayList();
            for (int j = i; j < i + 5 && j <= ApiConfig.gameList.size() - 1; j++)
            {
                gamePageList.add(ApiConfig.gameList.get(j));
            }
            GridView grid = (GridView) inflater.inflate(R.layout.gridview, null);
            int space = (int) (110 * ScreenSize.widthZoom);
            grid.setHorizontalSpacing(space);
            grid.setVerticalSpacing(0);
            grid.setOnItemClickListener(new HallGameItemClickListener(this));
            grid.setAdapter(new GameGridAdapter(this, gamePageList));
            allGamePages.add(grid);
        }
        allGamePager.setAdapter(new ViewPageAdapter(allGamePages));
    }

    // 屏蔽所有触摸事件，只响应遥控器按键
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return true;
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        hallActivity = this;

        // ImageDisplay must be initialised before displayImage is called for the ads at the end of
        // this method.
        ImageDisplay.init(this);

        // Window features are requested before setContentView, which Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 设置横屏
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ScreenSize.screenHeight = metrics.heightPixels;
        ScreenSize.screenWidth = metrics.widthPixels;
        Logger.log("PhoneSize.cur_Hieght = " + ScreenSize.screenHeight + "PhoneSize.cur_Width = " + ScreenSize.screenWidth);
        ScreenSize.scale = metrics.density;
        // Zoom factors scale every hard-coded design coordinate; a 1920x1080 screen gives
        // widthZoom 1.0 and heightZoom 1080/1082 ≈ 0.998.
        ScreenSize.widthZoom = ScreenSize.screenWidth / 1920f;
        ScreenSize.heightZoom = ScreenSize.screenHeight / 1082f;

        Logger.log("width_zoom = " + ScreenSize.widthZoom + " height_zoom =" + ScreenSize.heightZoom + "desity = "
                + ScreenSize.scale);

        final Window window = getWindow();
        if (window != null)
        {
            final Rect rectangle = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            ScreenSize.statusBarTop = rectangle.top;
        }

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // setContentView must come before every findViewById below, and the pagers are built only
        // after the zoom factors are set.
        setContentView(R.layout.hall);

        // Must run before initHaveGamePager, which pages whatever haveGames holds at that moment.
        loadHaveGames();

        initHotGamePager();
        initAllGamePager();
        initHaveGamePager();

        adImage1 = (ImageView) findViewById(R.id.hall_adimg1);
        adBgImage1 = (ImageView) findViewById(R.id.hall_adimgbg1);
        adImage2 = (ImageView) findViewById(R.id.hall_adimg2);
        adBgImage2 = (ImageView) findViewById(R.id.hall_adimgbg2);

        // Each ad background is positioned 18 design pixels left of and 7 above its image, and is
        // 27 wider and 31 taller.
        RelativeLayout.LayoutParams params = (LayoutParams) adImage1.getLayoutParams();
        int left = (int) (137 * ScreenSize.widthZoom);
        int top = (int) (904 * ScreenSize.heightZoom);
        params.width = (int) (762 * ScreenSize.widthZoom);
        params.height = (int) (104 * ScreenSize.heightZoom);
        params.setMargins(left, top, 0, 0);

        RelativeLayout.LayoutParams params_bg1 = (LayoutParams) adBgImage1.getLayoutParams();
        left = (int) (119 * ScreenSize.widthZoom);
        top = (int) (897 * ScreenSize.heightZoom);
        params_bg1.width = (int) (789 * ScreenSize.widthZoom);
        params_bg1.height = (int) (135 * ScreenSize.heightZoom);
        params_bg1.setMargins(left, top, 0, 0);

        RelativeLayout.LayoutParams params2 = (LayoutParams) adImage2.getLayoutParams();
        left = (int) (1015 * ScreenSize.widthZoom);
        top = (int) (904 * ScreenSize.heightZoom);
        params2.width = (int) (762 * ScreenSize.widthZoom);
        params2.height = (int) (104 * ScreenSize.heightZoom);
        params2.setMargins(left, top, 0, 0);

        RelativeLayout.LayoutParams params_bg2 = (LayoutParams) adBgImage2.getLayoutParams();
        left = (int) (997 * ScreenSize.widthZoom);
        top = (int) (897 * ScreenSize.heightZoom);
        params_bg2.width = (int) (789 * ScreenSize.widthZoom);
        params_bg2.height = (int) (135 * ScreenSize.heightZoom);
        params_bg2.setMargins(left, top, 0, 0);

        // adList may hold fewer than two ads; get then throws and the catch logs it, and with
        // exactly one ad the first image is still shown because its call already ran.
        try
        {
            ImageDisplay.displayImage(((AdItem) ApiConfig.adList.get(0)).url, adImage1);
            ImageDisplay.displayImage(((AdItem) ApiConfig.adList.get(1)).url, adImage2);
        }
        catch (Exception e)
        {
            Logger.log("initad err " + e.toString());
        }
    }

    /**
     * Rebuilds haveGames from scratch as the gameList entries whose state is 1, keeping gameList
     * order; returns with haveGames empty when gameList is null or empty.
     */
    private static void loadHaveGames()
    {
        if (haveGames != null && !haveGames.isEmpty())
        {
            haveGames.clear();
        }
        if (ApiConfig.gameList == null || ApiConfig.gameList.size() == 0)
        {
            return;
        }
        int itemSize = ApiConfig.gameList.size();
        for (int i = 0; i < itemSize; i++)
        {
            if (ApiConfig.gameList.get(i).state == 1)
            {
                haveGames.add(ApiConfig.gameList.get(i));
            }
        }
    }

    /**
     * Adds or removes ApiConfig.gameList[id] in haveGames and then rebuilds the installed-game
     * pages. The id is used as an index into gameItems, not as a game id. Removal matches on
     * package name and removes only the first match. Adding does not check for duplicates.
     * hallActivity and haveGamePager must already be set by onCreate.
     */
    public static void updateHaveGames(int id, boolean isHave)
    {
        if (!isHave)
        {
            int size = haveGames.size();
            for (int i = 0; i < size; i++)
            {
                // Matching by packageName means String.compareTo throws NullPointerException if
                // either item has no package name.
                if (haveGames.get(i).packageName.compareTo(ApiConfig.gameList.get(id).packageName) == 0)
                {
                    haveGames.remove(i);
                    break;
                }
            }
        }
        else
        {
            haveGames.add(ApiConfig.gameList.get(id));
        }
        LayoutInflater inflater = hallActivity.getLayoutInflater();
        // haveGamePages is the same list object the pager was built from, so it is cleared and
        // refilled rather than replaced.
        if (haveGamePages != null && !haveGamePages.isEmpty())
        {
            haveGamePages.clear();
        }
        for (int i = 0; i < haveGames.size(); i += 5)
        {
            ArrayList gamePageList = new ArrayList();
            for (int j = i; j < i + 5 && j <= haveGames.size() - 1; j++)
            {
                gamePageList.add(haveGames.get(j));
            }

            GridView grid = (GridView) inflater.inflate(R.layout.gridview, null);
            int space = (int) (110 * ScreenSize.widthZoom);
            grid.setHorizontalSpacing(space);
            grid.setVerticalSpacing(0);
            // Grids built here use HallStaticItemClickListener, which takes no activity, while
            // initHaveGamePager used HallHotItemClickListener.
            grid.setOnItemClickListener(new HallStaticItemClickListener());
            grid.setAdapter(new GameGridAdapter(hallActivity, gamePageList));
            haveGamePages.add(grid);
        }
        // A new ViewPageAdapter is set so the pager drops the old grids and shows the rebuilt
        // pages.
        haveGamePager.setAdapter(new ViewPageAdapter(haveGamePages));

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
    }

    @Override
    public void onClick(View arg0)
    {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Logger.log("onkeydown--keyCode = " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {

            // Two presses within 2000 ms exit. A press at t=10000 with lastBackTime 0 shows the
            // toast and stores 10000, and a press at 11500 (1500 ms later) takes the else branch.
            if (System.currentTimeMillis() - lastBackTime > 2000)
            {
                lastBackTime = System.currentTimeMillis();
                Toast.makeText(this, "再按返回键退出程序", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The shared ApiConfig lists are emptied because the SAX handlers only append to
                // them; a later launch in the same process would otherwise show every entry twice.
                ApiConfig.adList.clear();
                ApiConfig.gameList.clear();
                ApiConfig.hotGameIds.clear();
                ApiConfig.hallList.clear();
                haveGames.clear();
                GameDetailDialog.getInstance(this);
                GameDetailDialog.clearInstance();
                ImageDisplay.release();
                finish();
                Logger.log("----ls  quit");
            }
            // Back is consumed in both branches, so super never finishes the activity on the first
            // press.
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
        {
            Logger.log("KEYCODE_DPAD_DOWN--haveGamePager.hasFocus()=" + haveGamePager.hasFocus());
            // Rows run hot, all, have from top to bottom. DOWN is swallowed on the bottom row, or
            // on the all row when haveGames is empty and its pager has no pages to move to.
            if ((allGamePager.hasFocus() && (haveGames == null || haveGames.isEmpty())) || haveGamePager.hasFocus())
            {
                return true;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
        {
            Logger.log("KEYCODE_DPAD_UP--hotGamePager.hasFocus()=" + hotGamePager.hasFocus());

            // UP is swallowed on the top row so focus stays among the pagers.
            if (hotGamePager.hasFocus())
            {
                return true;
            }
        }
        // Other keys, and DPAD moves not swallowed above, go to the default handling so focus can
        // move between rows.
        return super.onKeyDown(keyCode, event);
    }

}
