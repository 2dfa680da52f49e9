/*
 * Runs an in-app browser that switches between two views: a two-page bookmark and history list
 * (when currentUrl is empty) and a WebView page (otherwise), with updateView choosing which one is
 * visible. Open pages are kept as Book entries in the static tabs list, each holding its own
 * WebView; the drawer's expandable list shows those tabs plus six browsing switches. While the
 * activity is resumed, a background RefreshTask ticks every 100 ms and refreshes the list pages
 * through BookAdapter.tickPages. Every WebView comes from createWebView, and its callbacks act
 * only when their own view is currentWebView. Login, bookmark, link and certificate dialogs are
 * built by openDialog from static fields that the show methods fill first. Nearly all state is
 * static, so the activity, the nested adapters and the WebView callbacks all read and write the
 * same fields.
 */
package com.mitavex.bdmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitavex.bdmanager.downloads.Book;
import com.mitavex.bdmanager.downloads.BookIndex;
import com.mitavex.bdmanager.downloads.BookList;
import com.mitavex.bdmanager.downloads.DownloadItem;
import com.mitavex.bdmanager.downloads.DownloadThread;
import com.mitavex.bdmanager.downloads.HostEntry;
import com.mitavex.bdmanager.downloads.HostRegistry;
import com.mitavex.bdmanager.downloads.ItemList;
import com.mitavex.bdmanager.all.CustomShadow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class Web extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Selected pager page, 0 or 1, used to index pages[]; onPause saves it as WEB_FULL and
	 * onCreate restores it.
	 */
	static volatile int currentPage;
	/**
	 * authAttempts counts automatic logins with stored credentials and is reset when a page
	 * finishes or the login dialog opens; expandedGroup is the open drawer group, -1 when none,
	 * saved as WEB_CATS.
	 */
	private static volatile int authAttempts, expandedGroup;
	/**
	 * The one dialog openDialog shows; dismissDialog closes it and sets it to null.
	 */
	private static AlertDialog dialog;
	/**
	 * When null, the bookmark dialog (mode 2) adds a new bookmark prefilled from pendingUrl;
	 * otherwise it edits this entry in place.
	 */
	private static Book editedBookmark;
	/**
	 * pendingUrl holds the long-pressed link; authHost is the host under which entered credentials
	 * are stored.
	 */
	private static String pendingUrl, authHost;
	/**
	 * Set by showAuthDialog and answered by the dialog's buttons, then cleared.
	 */
	private static HttpAuthHandler authHandler;
	private static SslError sslError;
	private static SslErrorHandler sslHandler;
	/**
	 * updateView sets webMode to 1 when the list is shown; for any other value, Back and downloads
	 * finish the activity when fewer than three tabs exist. editMode is passed on unchanged as the
	 * ModeEdit extra for downloads.
	 */
	private static int webMode, editMode;
	/**
	 * backUrl is the page that was current before the last loadUrl and goes out as the Backup
	 * extra; an empty currentUrl means the list view is shown.
	 */
	private static String backUrl, currentUrl;
	/**
	 * The WebView attached to pageLayout; WebView callbacks compare their own view with it so that
	 * background tabs leave the shared state alone.
	 */
	private static WebView currentWebView;
	/**
	 * Last progress of the current view, 0 to 100; at 100 the menu offers reload instead of stop.
	 */
	private static int loadProgress;
	/**
	 * The progress bar is a bitmap one pixel high and Pref.screenWidth wide, stretched by FIT_XY;
	 * clearPaint uses CLEAR mode to erase it before each redraw.
	 */
	private static Canvas progressCanvas;
	private static Bitmap progressBitmap;
	private static ImageView progressImage;
	private static Paint clearPaint, progressPaint;
	private static AutoCompleteTextView addressField;
	private static RelativeLayout mainLayout, pageLayout;
	private static TabLayout tabLayout;
	private static ViewPager viewPager;
	private static TabPagerAdapter pagerAdapter;
	private static DrawerLayout drawerLayout;
	private static RelativeLayout rightDrawer;
	/**
	 * Exists only in the compact layout and is null otherwise; clearSelection hides it and
	 * resetScrollDelay acts only when it is null.
	 */
	static LinearLayout bottomBar;
	static Animation bottomAnimation;
	static boolean bottomAnimating;
	static AppCompatActivity activity;
	private static LayoutInflater inflater;
	/**
	 * Non-null while bookmarks are being selected; its title shows the selection count.
	 */
	static android.support.v7.view.ActionMode actionMode;
	private static WebListAdapter listAdapter;
	/**
	 * Written by the pager, drawer, list and recycler scroll listeners; tickPages refreshes the
	 * lists only when it is true or after a long wait.
	 */
	static volatile boolean scrollIdle;
	/**
	 * RefreshTask loops while resumed is true. compactLayout is true when the edit_maxline integer
	 * resource is 3 or 5.
	 */
	private static volatile boolean resumed, compactLayout;
	private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
	/**
	 * Titles of the two drawer groups: tabs, then switches.
	 */
	private static ArrayList<String> groupTitles = new ArrayList<String>();
	/**
	 * Index 0 is a placeholder entry with an empty URL that stands for the list view;
	 * onPageStarted inserts new pages at index 1.
	 */
	private static ArrayList<Book> tabs = new ArrayList<Book>();
	/**
	 * Each PageFragment stores itself here in onCreateView; an entry is null until its fragment
	 * view exists.
	 */
	private static PageFragment[] pages = new PageFragment[2];
	private RefreshTask loader;
	private int themeMode;
	private ExpandableListView expandableList;
	/**
	 * Kept sorted after every change; its URLs also feed into BookAdapter's change signature.
	 */
	static ArrayList<Book> selectedBookmarks = new ArrayList<Book>();
	/**
	 * Filled once by loadShareTargets and reused for later menus.
	 */
	static ArrayList<ShareTarget> shareTargets = new ArrayList<ShareTarget>();
	/**
	 * Favicons by host; a recycled bitmap found here is replaced with null when a row is bound.
	 */
	static HashMap<String, Bitmap> iconCache = new HashMap<String, Bitmap>();
	/**
	 * Video resources found on the current page; clearMedia stops and drops them whenever a new
	 * page starts.
	 */
	private static ArrayList<DownloadItem> mediaItems = new ArrayList<DownloadItem>();

	static void prepareBottomBar() {
		bottomAnimating = true;
	}

	static void onActionModeFinished() {
		actionMode = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Main.start(this);
		if (AppUtil.appContext == null) {
			AppUtil.appContext = getApplicationContext();
		}
		// Preferences must be loaded before the theme is read; themeMode remembers the theme so
		// onResume can restart the activity when it changes.
		Pref.init();
		themeMode = Pref.theme;
		// setTheme has to come before super.onCreate and setContentView to take effect.
		setTheme(Pref.theme == 0 ? R.style.ThemeLight : R.style.ThemeBlack);
		// If the base setup or the layout fails, the activity finishes before any static field is
		// touched.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_web);
		} catch (Throwable th) {
			finish();
			return;
		}
		// On KitKat alone the layout is drawn under the status bar, so both decor views are given
		// a minimum height equal to the system status_bar_height dimension.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			try {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				int statusBarHeightResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
				final View decorView = findViewById(R.id.brow_decor);
				if (decorView != null && statusBarHeightResId > 0) {
					decorView.setMinimumHeight(getResources().getDimensionPixelSize(statusBarHeightResId));
				}
				final View drawerDecor = findViewById(R.id.brow_drawer_decor);
				if (drawerDecor != null) {
					drawerDecor.setBackgroundColor(getResources().getColor(Pref.theme == 0 ? R.color.light_main : R.color.black_main));
					if (statusBarHeightResId > 0) {
						drawerDecor.setMinimumHeight(getResources().getDimensionPixelSize(statusBarHeightResId));
					}
				}
			} catch (Throwable th2) {
			}
		}
		// Preferences are reloaded when AppUtil reports that the app is not ready.
		if (!AppUtil.isReady(getApplicationContext())) {
			Pref.reload();
		}
		activity = this;
		AppUtil.setActivity(this);
		inflater = getLayoutInflater();
		// The value comes from a configuration-dependent resource: 3 or 5 selects the compact
		// layout, and 4 together with alwaysDrawer off moves the drawer into a fixed side panel
		// below.
		int numberOfColumns = getResources().getInteger(R.integer.edit_maxline);
		compactLayout = numberOfColumns == 3 || numberOfColumns == 5;
		// pages is static and outlives the previous activity, so old fragments are dropped; new
		// ones register again in onCreateView.
		pages[0] = null;
		pages[1] = null;
		SharedPreferences prefs = AppUtil.getPreferences();
		currentPage = prefs.getInt("WEB_FULL", 0);
		expandedGroup = prefs.getInt("WEB_CATS", 0);
		Toolbar toolbar = (Toolbar) findViewById(R.id.brow_toolbar);
		toolbar.setPopupTheme(Pref.theme == 0 ? R.style.OverlayLight : R.style.OverlayBlack);
		try {
			setSupportActionBar(toolbar);
		} catch (Throwable th22) {
			finish();
			return;
		}
		ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setDisplayShowCustomEnabled(true);
		supportActionBar.setDisplayShowTitleEnabled(false);
		supportActionBar.setCustomView(R.layout.item_address);
		supportActionBar.setTitle("");
		View customView = supportActionBar.getCustomView();
		ViewGroup.LayoutParams layoutParams = customView.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		customView.setLayoutParams(layoutParams);
		mainLayout = (RelativeLayout) findViewById(R.id.brow_main);
		pageLayout = (RelativeLayout) findViewById(R.id.brow_page);
		// groupTitles is static, so it is cleared first to avoid duplicate titles when the
		// activity is created again.
		groupTitles.clear();
		groupTitles.add(AppUtil.getResString(R.string.s159));
		groupTitles.add(AppUtil.getResString(R.string.s121));
		// onDestroy empties tabs, so a new instance starts with only the placeholder entry at
		// index 0.
		if (tabs.size() == 0) {
			tabs.add(new Book().set("", AppUtil.getResString(R.string.s160)));
		}
		loadProgress = 0;
		backUrl = "";
		currentUrl = "";
		// Stops any media probes left in the static list by an earlier page.
		clearMedia();
		clearPaint = new Paint();
		progressPaint = new Paint();
		clearPaint.setColor(Color.TRANSPARENT);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		progressPaint.setColor(Pref.progressColor);
		try {
			// If the bitmap or image view cannot be set up, progressImage stays null and
			// onProgressChanged skips all drawing.
			progressBitmap = Bitmap.createBitmap(Pref.screenWidth, 1, Bitmap.Config.ARGB_8888);
			progressCanvas = new Canvas(progressBitmap);
			progressImage = (ImageView) findViewById(R.id.brow_progress);
			progressImage.setScaleType(ImageView.ScaleType.FIT_XY);
		} catch (Throwable th222) {
			progressImage = null;
		}
		// Reset so that the non-compact layout has no bottom bar and clearSelection skips it.
		bottomBar = null;
		if (compactLayout) {
			bottomBar = (LinearLayout) findViewById(R.id.brow_bottom);
			bottomBar.findViewById(R.id.contex_remove).setOnClickListener(this);
			bottomBar.findViewById(R.id.contex_anew).setOnClickListener(this);
			bottomBar.findViewById(R.id.contex_edit).setOnClickListener(this);
			bottomBar.findViewById(R.id.contex_down).setOnClickListener(this);
			bottomBar.findViewById(R.id.contex_up).setOnClickListener(this);
			AppUtil.tintContextIcon((ImageView) bottomBar.findViewById(R.id.contex_remove_icon));
			AppUtil.tintContextIcon((ImageView) bottomBar.findViewById(R.id.contex_anew_icon));
			AppUtil.tintContextIcon((ImageView) bottomBar.findViewById(R.id.contex_edit_icon));
			AppUtil.tintContextIcon((ImageView) bottomBar.findViewById(R.id.contex_down_icon));
			AppUtil.tintContextIcon((ImageView) bottomBar.findViewById(R.id.contex_up_icon));
			bottomAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom);
			bottomBar.setAnimation(bottomAnimation);
			bottomAnimating = false;
		}
		addressField = (AutoCompleteTextView) customView.findViewById(R.id.linkEdit);
		// Address suggestions are the hosts known to BookList; picking one loads the URL of the
		// bookmark found for that host.
		updateAddressHosts();
		addressField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any exception during the lookup or the load is swallowed, so a failed pick does
				// nothing.
				try {
					Web.loadUrl(BookList.findByHost((String) parent.getItemAtPosition(position)).url);
				} catch (Throwable th) {
				}
			}
		});
		addressField.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public final boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN of the Enter key loads the typed address.
				if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) {
					return false;
				}
				// The typed text may be a search term; loadFromAddress turns it into a URL.
				Web.loadFromAddress(Web.addressField.getText().toString().trim());
				return true;
			}
		});
		addressField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public final void onFocusChange(View v, boolean hasFocus) {
				Web.onAddressFocusChanged(hasFocus);
			}
		});
		drawerLayout = (DrawerLayout) findViewById(R.id.brow_drawer);
		rightDrawer = (RelativeLayout) findViewById(R.id.brow_drawer_right);
		expandableList = (ExpandableListView) findViewById(R.id.brow_drawer_list);
		LinearLayout browFooter = (LinearLayout) rightDrawer.findViewById(R.id.brow_drawer_footer);
		// The views are moved out of the drawer into the brow_right panel and rightDrawer is set
		// to null; every drawer-related path checks that null.
		if (!Pref.alwaysDrawer && numberOfColumns == 4) {
			// Wide layout: the drawer content moves into a fixed side panel
			View drawerDecor = findViewById(R.id.brow_drawer_decor);
			rightDrawer.removeView(drawerDecor);
			rightDrawer.removeView(expandableList);
			rightDrawer.setVisibility(View.GONE);
			drawerLayout.removeView(rightDrawer);
			rightDrawer = null;
			CustomShadow browRight = (CustomShadow) findViewById(R.id.brow_right);
			browRight.addView(drawerDecor);
			browRight.addView(expandableList);
			browRight.setVisibility(View.VISIBLE);
		}
		// The drawer toggle, its shadow and the Up button exist only while the drawer exists.
		if (rightDrawer != null) {
			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
			drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, 0, 0) {
				@Override
				public final void onDrawerStateChanged(int newState) {
					Web.scrollIdle = newState == DrawerLayout.STATE_IDLE;
					// When the drawer starts settling while it is not reported open, the bookmark
					// selection is cleared.
					if (newState == DrawerLayout.STATE_SETTLING && (Web.rightDrawer == null || !Web.drawerLayout.isDrawerOpen(Web.rightDrawer))) {
						Web.clearSelection();
					}
				}
			};
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			drawerLayout.setDrawerListener(drawerToggle);
		}
		// The drawer footer buttons are shown only in the compact layout with a real drawer;
		// otherwise the footer is hidden.
		if (compactLayout && rightDrawer != null) {
			AppUtil.tintIcon((ImageView) browFooter.findViewById(R.id.footer_exit_icon));
			AppUtil.tintIcon((ImageView) browFooter.findViewById(R.id.footer_pref_icon));
			AppUtil.tintIcon((ImageView) browFooter.findViewById(R.id.footer_home_icon));
			RelativeLayout exitMenu = (RelativeLayout) browFooter.findViewById(R.id.footer_exit);
			RelativeLayout prefMenu = (RelativeLayout) browFooter.findViewById(R.id.footer_pref);
			RelativeLayout homeMenu = (RelativeLayout) browFooter.findViewById(R.id.footer_home);
			exitMenu.setOnClickListener(this);
			prefMenu.setOnClickListener(this);
			homeMenu.setOnClickListener(this);
			// Removing and re-adding both views puts preferences before exit at the end of the
			// footer row.
			if (Pref.swapFooter) {
				LinearLayout ll = (LinearLayout) browFooter.findViewById(R.id.footer_layout);
				ll.removeView(exitMenu);
				ll.removeView(prefMenu);
				ll.addView(prefMenu);
				ll.addView(exitMenu);
			}
		} else {
			browFooter.setVisibility(View.GONE);
		}
		new Book();
		listAdapter = new WebListAdapter();
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.brow_viewpager);
		viewPager.setAdapter(pagerAdapter);
		// Restores the page saved in onPause.
		viewPager.setCurrentItem(currentPage);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public final void onPageSelected(int position) {
				// currentPage is switched only to a page whose fragment exists, because
				// refreshCurrentPage and tickPages index pages[] with it.
				if (Web.pages[position] != null) {
					Web.currentPage = position;
					Web.clearSelection();
				}
			}

			@Override
			public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public final void onPageScrollStateChanged(int state) {
				Web.scrollIdle = state == ViewPager.SCROLL_STATE_IDLE;
			}
		});
		tabLayout = (TabLayout) findViewById(R.id.brow_tablayout);
		tabLayout.setupWithViewPager(viewPager);
		expandableList.setAdapter(listAdapter);
		expandableList.setDividerHeight(0);
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Only group 0 holds tabs; a tap in the switch group does not switch pages.
				if (groupPosition != 0 || tabs.size() == 0) {
					return false;
				}
				Book book;
				// The shown view is detached and paused first, and it stays attached to its own
				// tab entry.
				pageLayout.removeAllViews();
				if (currentWebView != null) {
					try {
						currentWebView.stopLoading();
						currentWebView.onPause();
					} catch (Throwable th) {
					}
				}
				book = tabs.get(childPosition);
				currentUrl = book.url;
				currentWebView = book.webView;
				// pageLayout was just emptied, so this branch is taken when the tab has no
				// WebView: the placeholder with its empty URL shows the list, and other tabs load
				// their URL into a new view.
				if (currentWebView == null || pageLayout.indexOfChild(currentWebView) != -1) {
					if (currentUrl.length() != 0) {
						loadUrl(currentUrl);
					} else {
						updateView();
					}
				} else {
					// The tab's existing view is attached again as it was; backUrl is set to its
					// URL because no new navigation takes place.
					backUrl = currentUrl;
					try {
						pageLayout.addView(currentWebView);
					} catch (Throwable th2) {
						finish();
						return false;
					}
					currentWebView.requestFocus();
					currentWebView.onResume();
					updateView();
					WebHistoryItem item = currentWebView.copyBackForwardList().getCurrentItem();
					if (item != null) {
						try {
							addressField.setText("");
							addressField.setHint(pageTitle(item));
						} catch (Throwable th3) {
						}
					}
				}
				notifyAdapters();
				closeDrawerDelayed(100);
				return false;
			}
		});
		// Restores the group that was expanded in the last session; -1 means none.
		if (expandedGroup != -1) {
			expandableList.expandGroup(expandedGroup);
		}
		expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public final void onGroupExpand(int groupPosition) {
				// Accordion behaviour: opening one group collapses the one that was open, so at
				// most one is expanded.
				if (!(Web.expandedGroup == -1 || Web.expandedGroup == groupPosition)) {
					Web.this.expandableList.collapseGroup(Web.expandedGroup);
				}
				Web.expandedGroup = groupPosition;
			}
		});
		expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public final void onGroupCollapse(int groupPosition) {
				Web.expandedGroup = -1;
			}
		});
		expandableList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public final void onScrollStateChanged(AbsListView view, int scrollState) {
				Web.scrollIdle = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
			}

			@Override
			public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// The toolbar shadow is shown only in the light theme (theme 0).
		View v = findViewById(R.id.brow_shadow);
		int i = View.VISIBLE;
		if (Pref.theme != 0) {
			i = View.GONE;
		}
		v.setVisibility(i);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		try {
			// Opens the WebView favicon store in a private icons directory; onDestroy closes it,
			// and failures are ignored.
			WebIconDatabase.getInstance().open(getDir("icons", Context.MODE_PRIVATE).getPath());
		} catch (Throwable th2222) {
		}
		// After a recreation the saved URL is loaded again and onNewIntent is skipped, so the
		// intent's link is not applied a second time.
		if (savedInstanceState != null) {
			currentUrl = savedInstanceState.getString("mUrl");
			backUrl = savedInstanceState.getString("bUrl");
			webMode = savedInstanceState.getInt("ModeWeb");
			editMode = savedInstanceState.getInt("ModeEdit");
			loadFromAddress(currentUrl);
			return;
		}
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String link;
		// Both modes are reset to 0 first, so a missing or unreadable extra leaves the default.
		webMode = 0;
		try {
			webMode = intent.getIntExtra("ModeWeb", 0);
		} catch (Throwable th) {
		}
		editMode = 0;
		try {
			editMode = intent.getIntExtra("ModeEdit", 0);
		} catch (Throwable th2) {
		}
		link = null;
		try {
			// The intent's data URI wins; shared text in EXTRA_TEXT is the fallback.
			link = intent.getDataString();
			if (link == null) {
				link = intent.getStringExtra("android.intent.extra.TEXT");
			}
		} catch (Throwable th3) {
		}
		String previousUrl = currentUrl;
		if (link != null) {
			// The incoming link is normalized before it is compared with the open page.
			currentUrl = AppUtil.normalizeUrl(link.trim());
			// A link other than the open page's opens in a fresh WebView. The old one stays
			// attached to its tab entry.
			if (previousUrl.compareTo(currentUrl) != 0) {
				pageLayout.removeAllViews();
				currentWebView = null;
			}
		}
		// Loads when no page was open or when the URL changed; the same link arriving again for
		// the open page is ignored.
		if (previousUrl.length() == 0 || previousUrl.compareTo(currentUrl) != 0) {
			loadFromAddress(currentUrl);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones onCreate reads when savedInstanceState is not null.
		outState.putString("mUrl", currentUrl);
		outState.putString("bUrl", backUrl);
		outState.putInt("ModeWeb", webMode);
		outState.putInt("ModeEdit", editMode);
	}

	@Override
	protected void onDestroy() {
		// Hides the page and detaches the current view, then clears the static tab list so the
		// next instance starts with only the placeholder.
		if (mainLayout != null) {
			mainLayout.setVisibility(View.GONE);
			pageLayout.removeAllViews();
			currentWebView = null;
		}
		tabs.clear();
		try {
			WebIconDatabase.getInstance().close();
		} catch (Throwable th) {
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!AppUtil.isReady(getApplicationContext())) {
			Pref.reload();
		}
		// A theme change made elsewhere restarts the activity with the same intent and no
		// animation, because the theme can only be applied in onCreate.
		if (themeMode != Pref.theme) {
			Intent intent = getIntent();
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish();
			return;
		}
		scrollIdle = true;
		// resumed must be true before the task starts, since its loop exits as soon as resumed is
		// false.
		resumed = true;
		clearSelection();
		notifyAdapters();
		if (currentWebView != null) {
			currentWebView.requestFocus();
			currentWebView.onResume();
		}
		try {
			loader = new RefreshTask();
			// Uses the thread pool executor so the endless loop does not hold up other AsyncTasks
			// on the serial executor.
			loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
		} catch (Throwable th) {
			loader = null;
			finish();
		}
	}

	@Override
	protected void onPause() {
		if (currentWebView != null) {
			try {
				currentWebView.stopLoading();
				currentWebView.onPause();
			} catch (Throwable th) {
			}
		}
		// commit writes synchronously, so the page and group are stored before the activity can be
		// killed.
		AppUtil.editPreferences().putInt("WEB_FULL", currentPage).putInt("WEB_CATS", expandedGroup).commit();
		dismissDialog();
		// Cancelling, together with resumed = false, ends RefreshTask's loop.
		if (loader != null) {
			loader.cancel(true);
		}
		resumed = false;
		BookIndex.save();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Footer buttons navigate; the bottom bar buttons act on selectedBookmarks within
		// currentPage; every case ends by refreshing the current page.
		switch (v.getId()) {
			case R.id.footer_exit:
				// Finishing is posted 50 ms later rather than done inside the click.
				new Handler().postDelayed(new Runnable() {
					@Override
					public final void run() {
						Web.this.finish();
					}
				}, 50);
				break;
			case R.id.footer_pref:
				AppUtil.launch(new Intent(AppUtil.appContext, Pref.class));
				closeDrawerDelayed(500);
				break;
			case R.id.footer_home:
				AppUtil.launch(new Intent(AppUtil.appContext, Main.class));
				closeDrawerDelayed(500);
				break;
			case R.id.contex_remove:
				BookList.removeSelected(selectedBookmarks);
				clearSelection();
				AppUtil.showMessage(R.string.s075);
				break;
			case R.id.contex_anew:
				loadSelectedPage();
				break;
			case R.id.contex_edit:
				// Editing applies only to the first (lowest-sorted) selected bookmark.
				if (selectedBookmarks.size() != 0) {
					editBookmark(selectedBookmarks.get(0));
				}
				clearSelection();
				break;
			case R.id.contex_down:
				BookList.moveSelectedDown(currentPage, selectedBookmarks, false);
				break;
			case R.id.contex_up:
				BookList.moveSelectedUp(currentPage, selectedBookmarks, false);
				break;
		}
		refreshCurrentPage();
	}

	@Override
	public void onBackPressed() {
		// Back unwinds in order: selection, open drawer, page history, then the page itself, then
		// the default action.
		if (selectedBookmarks.size() != 0) {
			clearSelection();
			refreshCurrentPage();
		} else if (rightDrawer != null && drawerLayout.isDrawerOpen(rightDrawer)) {
			drawerLayout.closeDrawer(rightDrawer);
		} else if (currentWebView != null && currentWebView.canGoBack()) {
			goBackPage();
		} else if (currentUrl.length() != 0) {
			// With webMode not 1 and only the placeholder plus one page (two tabs), Back ends the
			// activity and returns to the caller; with more tabs it closes only this tab.
			if (webMode != 1 && tabs.size() < 3) {
				finish();
			} else {
				closeTab();
			}
		} else {
			try {
				super.onBackPressed();
			} catch (Throwable th) {
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu key toggles the drawer, but only when it exists.
		if (rightDrawer == null || keyCode != KeyEvent.KEYCODE_MENU) {
			// Without a drawer, or for any other key, the default handling runs.
			return super.onKeyDown(keyCode, event);
		}
		if (drawerLayout.isDrawerOpen(rightDrawer)) {
			drawerLayout.closeDrawer(rightDrawer);
		} else {
			drawerLayout.openDrawer(rightDrawer);
		}
		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Long-pressing Back leaves the browser at once.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyLongPress(keyCode, event);
		}
		finish();
		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Keeps the drawer toggle icon in step with the restored drawer state.
		if (drawerLayout != null && drawerToggle != null) {
			try {
				drawerToggle.syncState();
			} catch (Throwable th) {
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (drawerLayout != null && drawerToggle != null) {
			try {
				drawerToggle.onConfigurationChanged(newConfig);
			} catch (Throwable th) {
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean created = true;
		try {
			// With no page open the list menu is used, and the compact layout drops home,
			// preferences and exit because the drawer footer already provides them.
			if (currentUrl.length() == 0) {
				getMenuInflater().inflate(R.menu.browser, menu);
				if (compactLayout) {
					menu.removeItem(R.id.menu_home);
					menu.removeItem(R.id.menu_pref);
					menu.removeItem(R.id.menu_exit);
				}
			} else {
				getMenuInflater().inflate(R.menu.webpage, menu);
				// While loading (progress below 100) reload is removed and stop stays; once loaded
				// it is the other way round.
				menu.removeItem(loadProgress == 100 ? R.id.menu_stop : R.id.menu_anew);
				// The automatic download entry appears only after onLoadResource has found media
				// on the page.
				menu.findItem(R.id.menu_auto).setVisible(mediaItems.size() != 0);
			}
			AppUtil.tintMenu(menu);
			if (!(menu.findItem(R.id.menu_over) == null || menu.findItem(R.id.menu_over).getSubMenu() == null)) {
				AppUtil.tintSubMenu(menu.findItem(R.id.menu_over).getSubMenu());
				final SubMenu shareMenu = menu.findItem(R.id.menu_over).getSubMenu().findItem(R.id.menu_share).getSubMenu();
				// The share submenu is filled 550 ms later because loadShareTargets queries the
				// package manager; the menu is rebuilt on each invalidateMenu, so this runs every
				// time.
				new Handler().postDelayed(new Runnable() {
					@Override
					public final void run() {
						ShareTarget shareTarget;
						Web.loadShareTargets();
						Iterator<ShareTarget> it = Web.shareTargets.iterator();
						while (it.hasNext()) {
							shareTarget = it.next();
							shareMenu.add(Menu.NONE, shareTarget.menuId, Menu.NONE, shareTarget.label)
									.setIcon(shareTarget.icon);
						}
					}
				}, 550);
			}
		} catch (Throwable th) {
			created = false;
		}
		return created;
	}

	static void loadShareTargets() {
		// Ids count down from -1, so the n-th target gets id -n.
		int id = -1;
		ShareTarget shareTarget;
		// Share targets get negative menu ids, resolved in onOptionsItemSelected
		if (Web.shareTargets.size() == 0) {
			try {
				PackageManager packageManager = AppUtil.appContext.getPackageManager();
				// Lists every activity that accepts a SEND intent of any type.
				Iterator<ResolveInfo> it = packageManager.queryIntentActivities(new Intent("android.intent.action.SEND").setType("*/*"), 0).iterator();
				while (it.hasNext()) {
					ResolveInfo info = it.next();
					shareTarget = new ShareTarget();
					shareTarget.icon = info.loadIcon(packageManager);
					shareTarget.label = info.loadLabel(packageManager);
					shareTarget.packageName = info.activityInfo.packageName;
					shareTarget.className = info.activityInfo.name;
					shareTarget.menuId = id;
					Web.shareTargets.add(shareTarget);
					id--;
				}
			} catch (Throwable th) {
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		// Opening the drawer with the home button also expands the tab group.
		if (id == android.R.id.home && rightDrawer != null && !drawerLayout.isDrawerOpen(rightDrawer)) {
			expandableList.expandGroup(0);
		}
		// When the drawer toggle consumes the item (the home button) nothing else runs; every
		// other item first closes an open drawer.
		if (rightDrawer == null || !drawerToggle.onOptionsItemSelected(item)) {
			if (rightDrawer != null && drawerLayout.isDrawerOpen(rightDrawer)) {
				drawerLayout.closeDrawer(rightDrawer);
			}
			if (id < 0) {
				// Reverses the id scheme from loadShareTargets: id -3 maps to index 2, the third
				// target.
				int index = (-id) - 1;
				if (currentUrl.length() != 0) {
					try {
						// Sends the current page URL as text straight to the chosen activity.
						activity.startActivity(new Intent("android.intent.action.SEND").setType("*/*")
								.setClassName(shareTargets.get(index).packageName,
										shareTargets.get(index).className)
								.putExtra("android.intent.extra.TEXT", currentUrl));
					} catch (Throwable th) {
						AppUtil.showError(R.string.s063);
					}
				}
				handled = false;
			} else {
				switch (id) {
					case R.id.menu_anew:
						// Reloading goes through loadFromAddress, so an empty address field
						// reloads the current history item.
						loadFromAddress(addressField.getText().toString().trim());
						break;
					case R.id.menu_home:
						AppUtil.launch(new Intent(AppUtil.appContext, Main.class));
						break;
					case R.id.menu_pref:
						AppUtil.launch(new Intent(AppUtil.appContext, Pref.class));
						break;
					case R.id.menu_exit:
						new Handler().postDelayed(new Runnable() {
							@Override
							public final void run() {
								Web.this.finish();
							}
						}, 50);
						break;
					case R.id.menu_open:
						if (currentUrl.length() != 0) {
							AppUtil.launch(new Intent("android.intent.action.VIEW", Uri.parse(currentUrl)));
							break;
						}
						break;
					case R.id.menu_stop:
						if (currentWebView != null) {
							currentWebView.stopLoading();
							break;
						}
						break;
					case R.id.menu_auto:
						// Pick the largest media item found on the page
						if (mediaItems.size() != 0) {
							DownloadItem downloadItem = mediaItems.get(0);
							// Strict comparison keeps the earliest item on ties: sizes 10, 30, 30
							// pick index 1.
							for (int i = 1; i < mediaItems.size(); i++) {
								if (mediaItems.get(i).sizeBytes > downloadItem.sizeBytes) {
									downloadItem = mediaItems.get(i);
								}
							}
							Intent autoEdit = new Intent(AppUtil.appContext, AEditor.class);
							autoEdit.putExtra("android.intent.extra.TEXT", downloadItem.url);
							autoEdit.putExtra("com.android.extra.filename", downloadItem.fileName);
							// The page URL and cookies recorded in onLoadResource go along so the
							// download can be made in the page's session.
							autoEdit.putExtra("Backup", downloadItem.pageUrl);
							autoEdit.putExtra("Cookie", downloadItem.cookie);
							AppUtil.launch(autoEdit);
							break;
						}
						break;
					case R.id.menu_back:
						// Same rule as the Back key: a single page opened from outside ends the
						// activity.
						if (webMode != 1 && tabs.size() < 3) {
							finish();
							break;
						}
						goBackPage();
						break;
					case R.id.menu_forward:
						WebHistoryItem forwardItem;
						if (currentWebView == null) {
							forwardItem = null;
						} else {
							// The item after the current one in history; null means there is
							// nothing to go forward to.
							forwardItem = currentWebView.copyBackForwardList().getItemAtIndex(currentWebView.copyBackForwardList().getCurrentIndex() + 1);
						}
						if (forwardItem != null) {
							try {
								currentUrl = forwardItem.getUrl();
								addressField.setText("");
								addressField.setHint(pageTitle(forwardItem));
								currentWebView.goForward();
								currentWebView.requestFocus();
								break;
							} catch (Throwable th2) {
								break;
							}
						}
						break;
					case R.id.menu_book:
						addBookmark(0);
						AppUtil.showMessage(R.string.s073);
						break;
					case R.id.menu_close:
						closeTab();
						break;
					default:
						break;
				}
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	/**
	 * Shows one pager page of BookList entries; it uses list 0 when it belongs to pages[0] and
	 * list 1 otherwise.
	 */
	static final class BookAdapter extends RecyclerView.Adapter {
		public PageFragment fragment;
		/**
		 * Shared by both adapters and counted up by each tick while scrolling; resetScrollDelay
		 * sets it to 28 to bring the next refresh closer.
		 */
		public static int ticksSinceRefresh = 24;
		private ArrayList<Book> items;
		/**
		 * signature is computed from the list contents and selection; lastSignature is the value
		 * of the last full rebind, -1 forcing the next one; ticks counts calls between forced
		 * rebinds.
		 */
		private long lastSignature, signature, signatureCount, ticks;

		private BookAdapter() {
			this.ticks = 0;
			this.signature = 0;
			this.signatureCount = 0;
			this.lastSignature = -1;
			this.items = new ArrayList<Book>();
		}

		public static void tickPages() {
			// Lists are refreshed only while no page is shown and the current page's fragment
			// exists.
			if (Web.currentWebView == null && Web.pages[Web.currentPage] != null) {
				// A refresh runs when scrolling is idle, or once ticksSinceRefresh passes 30
				// while scrolling. At about 100 ms per tick that is roughly 3 s of continuous
				// scrolling.
				if (Web.scrollIdle || ticksSinceRefresh > 30) {
					// Resets the counter and refreshes both pages together, so the hidden page is
					// also up to date when swiped to.
					Web.scrollIdle = true;
					ticksSinceRefresh = 0;
					Web.pages[0].adapter.refreshItems();
					Web.pages[1].adapter.refreshItems();
					if (Web.pagerAdapter != null) {
						// Tab titles carry entry counts, so they are rewritten on each refresh.
						for (int i = 0; i < Web.pagerAdapter.getCount(); i += 1){
							try {
								Web.tabLayout.getTabAt(i).setText(Web.pagerAdapter.getPageTitle(i));
							} catch (Throwable th) {
							}
						}
					}
					return;
				}
				// Example: starting from 28 while scrolling, ticks raise it to 29, 30 and 31, and
				// the fourth tick refreshes because 31 is above 30, about 400 ms later.
				ticksSinceRefresh += 1;
			}
		}

		public final void refreshItems() {
			// Takes the list afresh each time, so additions and removals in BookList appear on the
			// next refresh.
			this.items = BookList.getList(this != Web.pages[0].adapter ? 1 : 0);
			// The whole list is only rebound when this content signature changes
			this.signatureCount = 0;
			this.signature = 0;
			// Each URL hash is weighted by its 1-based position, so reordering changes the sum:
			// hashes 5 then 7 give 5 + 14 = 19, swapped they give 7 + 10 = 17.
			for (Book book : this.items) {
				this.signatureCount++;
				this.signature += ((long) book.url.hashCode()) * this.signatureCount;
			}
			// The count continues into the selection, so selecting or deselecting also changes the
			// signature: a selected entry with hash 5 would add 5 × 3 here.
			for (Book book : Web.selectedBookmarks) {
				this.signatureCount++;
				this.signature += ((long) book.url.hashCode()) * this.signatureCount;
			}
			// ticks rises to 51, and the next call resets it and forces a full rebind, so one
			// happens at least every 52 calls, about five seconds at 100 ms per tick.
			if (this.ticks > 50) {
				this.ticks = 0;
				this.lastSignature = -1;
			} else {
				this.ticks++;
			}
			// A changed signature rebinds the whole list at once.
			if (this.lastSignature != this.signature) {
				this.lastSignature = this.signature;
				try {
					super.notifyDataSetChanged();
					return;
				} catch (Throwable th) {
					return;
				}
			}
			// With the same signature, only the visible rows are rebound in place, which picks up
			// new titles and icons without a full notify.
			int first = this.fragment.layoutManager.findFirstVisibleItemPosition();
			int last = this.fragment.layoutManager.findLastVisibleItemPosition();
			for (int i = first; i <= last; i++) {
				View view = this.fragment.layoutManager.findViewByPosition(i);
				if (view != null) {
					// ViewHolder stores itself as its item view's tag, which is how the holder is
					// found from a laid-out view.
					ViewHolder holder = (ViewHolder) view.getTag();
					if (holder != null && holder.bookmark != null) {
						this.fragment.adapter.bindItem(holder, i);
					}
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.item_book, viewGroup, false));
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			bindItem((ViewHolder) viewHolder, position);
		}

		@Override
		public final int getItemCount() {
			return this.items.size();
		}

		private void bindItem(ViewHolder viewHolder, int position) {
			// Skips positions beyond items, which refreshItems can replace with a shorter list
			// before the layout catches up.
			if (position < this.items.size()) {
				try {
					viewHolder.bind(this.items.get(position));
				} catch (Throwable th) {
				}
			}
		}
	}

	private static final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		/**
		 * Read by WebListAdapter.onClick: true makes switch clicks toggle and save settings, false
		 * only makes the switches show the stored values.
		 */
		public static boolean clicksToggleSettings = true;
		public CheckBox checkBox;
		public ImageView dotsIcon, icon;
		public Book bookmark;
		public TextView linkText, nameText;
		public View itemView;
		public RelativeLayout selector;

		public ViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			itemView.setTag(this);
			((RelativeLayout) itemView.findViewById(R.id.bookSelector)).setOnClickListener(this);
			((RelativeLayout) itemView.findViewById(R.id.bookSelector)).setOnLongClickListener(this);
			this.icon = (ImageView) itemView.findViewById(R.id.book_icon);
			this.linkText = (TextView) itemView.findViewById(R.id.book_link);
			this.nameText = (TextView) itemView.findViewById(R.id.book_name);
			this.selector = (RelativeLayout) itemView.findViewById(R.id.relativeView01);
			this.selector.setOnClickListener(this);
			this.selector.setOnLongClickListener(this);
			this.checkBox = (CheckBox) itemView.findViewById(R.id.book_check);
			this.dotsIcon = (ImageView) itemView.findViewById(R.id.relativeView01_dots);
			AppUtil.tintIcon(this.dotsIcon);
		}

		@Override
		public final void onClick(View v) {
			if (this.bookmark != null) {
				// A tap on relativeView01 always toggles selection; a tap elsewhere toggles only
				// while a selection exists and otherwise opens the bookmark.
				if (v.getId() == R.id.relativeView01 || Web.selectedBookmarks.size() != 0) {
					if (Web.selectedBookmarks.contains(this.bookmark)) {
						Web.selectedBookmarks.remove(this.bookmark);
						// Re-sorting keeps selectedBookmarks ordered, so its part of the adapter
						// signature does not depend on click order.
						Collections.sort(Web.selectedBookmarks);
						if (Web.selectedBookmarks.size() == 0) {
							Web.clearSelection();
						} else {
							Web.updateSelectionCount();
						}
					} else {
						// The first selected entry starts the action mode; if starting it fails,
						// an error is shown but the entry is still selected.
						if (Web.selectedBookmarks.size() == 0) {
							try {
								if (!(Web.activity == null || Web.activity.isFinishing())) {
									Web.actionMode = Web.activity.startSupportActionMode(new ActionModeCallback());
								}
							} catch (Throwable th) {
								AppUtil.showError(R.string.s063);
							}
						}
						Web.selectedBookmarks.add(this.bookmark);
						Collections.sort(Web.selectedBookmarks);
						Web.updateSelectionCount();
					}
				} else {
					Web.loadUrl(this.bookmark.url);
				}
				// Redraws the page so the checkboxes or activated states follow the new selection.
				Web.refreshCurrentPage();
			}
		}

		@Override
		public final boolean onLongClick(View v) {
			// A long press always toggles selection, wherever it lands.
			if (this.bookmark != null) {
				if (Web.selectedBookmarks.contains(this.bookmark)) {
					Web.selectedBookmarks.remove(this.bookmark);
					Collections.sort(Web.selectedBookmarks);
					if (Web.selectedBookmarks.size() == 0) {
						Web.clearSelection();
					} else {
						Web.updateSelectionCount();
					}
				} else {
					if (Web.selectedBookmarks.size() == 0) {
						try {
							if (!(Web.activity == null || Web.activity.isFinishing())) {
								Web.actionMode = Web.activity.startSupportActionMode(new ActionModeCallback());
							}
						} catch (Throwable th) {
							AppUtil.showError(R.string.s063);
						}
					}
					Web.selectedBookmarks.add(this.bookmark);
					Collections.sort(Web.selectedBookmarks);
					Web.updateSelectionCount();
				}
				Web.refreshCurrentPage();
			}
			return true;
		}

		public final void bind(Book bookmark) {
			this.bookmark = bookmark;
			AppUtil.setTextStyle(this.linkText, Pref.textStyle);
			AppUtil.setTextStyle(this.nameText, Pref.textStyle);
			// The light theme shows checkboxes, only while a selection exists; other themes mark
			// selected rows with the activated state.
			if (Pref.theme == 0) {
				if (Web.selectedBookmarks.size() != 0) {
					this.checkBox.setChecked(Web.selectedBookmarks.contains(bookmark));
					this.checkBox.setVisibility(View.VISIBLE);
				} else {
					this.checkBox.setVisibility(View.GONE);
				}
			} else {
				this.itemView.setActivated(Web.selectedBookmarks.contains(bookmark));
			}
			// The dots icon is hidden while anything is selected.
			this.dotsIcon.setVisibility(Web.selectedBookmarks.size() != 0 ? View.GONE : View.VISIBLE);
			AppUtil.setText(this.nameText, bookmark.title);
			AppUtil.setText(this.linkText, bookmark.url);
			// Recycled bitmaps can no longer be drawn, so they are dropped from the bookmark and
			// from iconCache before the lookup.
			if (bookmark.icon != null && bookmark.icon.isRecycled()) {
				bookmark.icon = null;
			}
			// Icon lookup order: the bookmark's own icon, iconCache by host, then the cached file
			// named after the host, which ThumbnailLoader reads on its own thread unless a load is
			// already running.
			if (bookmark.icon == null && bookmark.url.length() != 0) {
				String id = AppUtil.getHost(bookmark.url);
				bookmark.icon = Web.iconCache.get(id);
				if (bookmark.icon != null && bookmark.icon.isRecycled()) {
					Web.iconCache.put(id, null);
					bookmark.icon = null;
				}
				if (bookmark.icon == null) {
					File file = new File(AppUtil.appContext.getCacheDir(), id);
					if (file.exists() && !bookmark.iconLoading) {
						new ThumbnailLoader(bookmark, file, id).start();
					}
				}
			}
			try {
				// Falls back to the default web drawable until an icon arrives; a later refresh
				// shows it.
				if (bookmark.icon == null) {
					this.icon.setImageResource(R.drawable.ext_web);
				} else {
					this.icon.setImageBitmap(bookmark.icon);
				}
			} catch (Throwable th2) {
			}
		}
	}

	/**
	 * One activity able to receive a SEND intent; menuId is its negative id in the share submenu.
	 */
	static final class ShareTarget {
		public String className, packageName;
		public int menuId;
		public CharSequence label;
		public Drawable icon;
	}

	public static final class PageFragment extends Fragment {
		public BookAdapter adapter;
		public LinearLayoutManager layoutManager;
		public RecyclerView recycler;
		private int position;

		/**
		 * The page index travels in the fragment arguments, so it survives a fragment re-creation.
		 */
		public static PageFragment newInstance(int position) {
			PageFragment f = new PageFragment();
			Bundle args = new Bundle();
			args.putInt("  |  ", position);
			f.setArguments(args);
			return f;
		}

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The index read here is the one that decides the slot in Web.pages.
			this.position = getArguments().getInt("  |  ", -1);
		}

		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View contentView = inflater.inflate(R.layout.item_list, null);
			contentView.findViewById(R.id.listshadow).setVisibility(Pref.theme == 0 ? View.VISIBLE : View.GONE);
			this.recycler = (RecyclerView) contentView.findViewById(R.id.list);
			this.recycler.setHasFixedSize(true);
			this.adapter = new BookAdapter();
			this.adapter.fragment = this;
			this.layoutManager = new LinearLayoutManager(getActivity());
			this.recycler.setLayoutManager(this.layoutManager);
			this.recycler.setAdapter(this.adapter);
			this.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					Web.scrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
				}
			});
			// Registers this fragment so static code can reach its adapter and layout manager; the
			// activity's onCreate clears the slots first.
			Web.pages[this.position] = this;
			return contentView;
		}

		@Override
		public final void onResume() {
			super.onResume();
			// Applied on each resume so a background colour changed in preferences shows up.
			this.recycler.setBackgroundColor(Pref.listBackground);
		}
	}

	/**
	 * Drives the drawer list: group 0 lists tabs with close buttons, and group 1 has one child
	 * holding the six browsing switches; it also handles clicks on those buttons and switches.
	 */
	private final class WebListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
		@Override
		public final void notifyDataSetChanged() {
			// Notify failures are swallowed so a refresh cannot crash the drawer.
			try {
				super.notifyDataSetChanged();
			} catch (Throwable th) {
			}
		}

		@Override
		public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View contentView = null;
			try {
				ViewTag viewTag = null;
				// A recycled view is reused only when it carries a ViewTag.
				if (convertView != null) {
					viewTag = (ViewTag) convertView.getTag();
				}
				if (viewTag != null) {
					contentView = convertView;
				}
				if (contentView == null) {
					contentView = Web.inflater.inflate(R.layout.item_webgroup, null);
					viewTag = new ViewTag();
					viewTag.icon = (ImageView) contentView.findViewById(R.id.brow_group_image);
					viewTag.title = (TextView) contentView.findViewById(R.id.brow_group_title);
					contentView.setTag(viewTag);
				}
				View browGroupDivider = contentView.findViewById(R.id.brow_group_divider);
				// The divider is hidden above the first group.
				browGroupDivider.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
				AppUtil.setText(viewTag.title, Web.groupTitles.get(groupPosition));
				int i;
				if (isExpanded) {
					i = R.drawable.edit_open;
				} else {
					i = R.drawable.edit_expa;
				}
				AppUtil.setImage(viewTag.icon, i);
				AppUtil.tintIcon(viewTag.icon);
			} catch (Throwable th) {
				// On any failure an empty View is returned so the list can still lay out.
				contentView = new View(Web.activity);
			}
			return contentView;
		}

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View contentView;
			if (groupPosition == 0) {
				if (childPosition < Web.tabs.size()) {
					try {
						Book book = Web.tabs.get(childPosition);
						ViewTag viewTag = null;
						if (convertView != null) {
							viewTag = (ViewTag) convertView.getTag();
						}
						// Type 0 marks tab rows; any other recycled view is inflated again.
						if (viewTag != null && viewTag.type == 0) {
							contentView = convertView;
						} else {
							contentView = null;
						}
						if (contentView == null) {
							contentView = Web.inflater.inflate(R.layout.item_webchild, null);
							viewTag = new ViewTag();
							viewTag.type = 0;
							viewTag.title = (TextView) contentView.findViewById(R.id.win_title);
							viewTag.icon = (ImageView) contentView.findViewById(R.id.win_icon);
							viewTag.closeButton = (ImageView) contentView.findViewById(R.id.win_close);
							viewTag.closeButton.setOnClickListener(this);
							viewTag.closeButton.setFocusable(false);
							AppUtil.tintIcon(viewTag.closeButton);
							contentView.setTag(viewTag);
						}
						// The row's Book is stored on its close button under win_close, where
						// onClick's default case reads it.
						viewTag.closeButton.setTag(R.id.win_close, book);
						// Row 0 is the placeholder that shows the list, so it has no close button.
						viewTag.closeButton.setVisibility(childPosition == 0 ? View.GONE : View.VISIBLE);
						if (book.icon != null && book.icon.isRecycled()) {
							book.icon = null;
						}
						// Same icon lookup as ViewHolder.bind: own icon, then cache by host, then
						// cached file.
						if (book.icon == null && book.url.length() != 0) {
							String id = AppUtil.getHost(book.url);
							book.icon = Web.iconCache.get(id);
							if (book.icon != null && book.icon.isRecycled()) {
								Web.iconCache.put(id, null);
								book.icon = null;
							}
							if (book.icon == null) {
								File file = new File(AppUtil.appContext.getCacheDir(), id);
								if (file.exists() && !book.iconLoading) {
									new ThumbnailLoader(book, file, id).start();
								}
							}
						}
						try {
							if (book.icon == null) {
								viewTag.icon.setImageResource(R.drawable.ext_web);
							} else {
								viewTag.icon.setImageBitmap(book.icon);
							}
						} catch (Throwable th) {
						}
						AppUtil.setText(viewTag.title, book.title);
						// The tab whose WebView is shown is given a different text style.
						AppUtil.setTextStyle(viewTag.title, Web.currentWebView == book.webView);
						return contentView;
					} catch (Throwable th2) {
					}
				}
			} else if (groupPosition == 1) {
				try {
					ViewTag viewTag = null;
					if (convertView != null) {
						viewTag = (ViewTag) convertView.getTag();
					}
					if (viewTag != null && viewTag.type == 3) {
						contentView = convertView;
					} else {
						contentView = null;
					}
					if (contentView == null) {
						contentView = Web.inflater.inflate(R.layout.item_webcheck, null);
						viewTag = new ViewTag();
						viewTag.type = 1;
						viewTag.switch1 = (SwitchCompat) contentView.findViewById(R.id.check_switch_w1);
						viewTag.switch2 = (SwitchCompat) contentView.findViewById(R.id.check_switch_w2);
						viewTag.switch3 = (SwitchCompat) contentView.findViewById(R.id.check_switch_w3);
						viewTag.switch4 = (SwitchCompat) contentView.findViewById(R.id.check_switch_w4);
						viewTag.switch5 = (SwitchCompat) contentView.findViewById(R.id.check_switch_w5);
						viewTag.switch6 = (SwitchCompat) contentView.findViewById(R.id.check_switch_w6);
						viewTag.switch1.setOnClickListener(this);
						viewTag.switch2.setOnClickListener(this);
						viewTag.switch3.setOnClickListener(this);
						viewTag.switch4.setOnClickListener(this);
						viewTag.switch5.setOnClickListener(this);
						viewTag.switch6.setOnClickListener(this);
						viewTag.select1 = (RelativeLayout) contentView.findViewById(R.id.check_select_w1);
						viewTag.select2 = (RelativeLayout) contentView.findViewById(R.id.check_select_w2);
						viewTag.select3 = (RelativeLayout) contentView.findViewById(R.id.check_select_w3);
						viewTag.select4 = (RelativeLayout) contentView.findViewById(R.id.check_select_w4);
						viewTag.select5 = (RelativeLayout) contentView.findViewById(R.id.check_select_w5);
						viewTag.select6 = (RelativeLayout) contentView.findViewById(R.id.check_select_w6);
						viewTag.select1.setOnClickListener(this);
						viewTag.select2.setOnClickListener(this);
						viewTag.select3.setOnClickListener(this);
						viewTag.select4.setOnClickListener(this);
						viewTag.select5.setOnClickListener(this);
						viewTag.select6.setOnClickListener(this);
						// Each row container keeps its switch as a tag, so tapping the row flips
						// the switch and passes it to onClick as if the switch had been tapped.
						viewTag.select1.setTag(viewTag.switch1);
						viewTag.select2.setTag(viewTag.switch2);
						viewTag.select3.setTag(viewTag.switch3);
						viewTag.select4.setTag(viewTag.switch4);
						viewTag.select5.setTag(viewTag.switch5);
						viewTag.select6.setTag(viewTag.switch6);
						contentView.setTag(viewTag);
					}
					// With the flag off, onClick only syncs the switches with the stored settings
					ViewHolder.clicksToggleSettings = false;
					onClick(viewTag.switch1);
					onClick(viewTag.switch2);
					onClick(viewTag.switch3);
					onClick(viewTag.switch4);
					onClick(viewTag.switch5);
					onClick(viewTag.switch6);
					// The flag is set back so that later user taps change settings again.
					ViewHolder.clicksToggleSettings = true;
					return contentView;
				} catch (Throwable th3) {
				}
			}
			contentView = new View(Web.activity);
			return contentView;
		}

		@Override
		public final Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public final int getGroupCount() {
			return 2;
		}

		@Override
		public final long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public final Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public final long getChildId(int groupPosition, int childPosition) {
			// Example: group 0 child 3 gets id 3; the switch child of group 1 gets id 10.
			return (groupPosition * 10) + childPosition;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			// Group 1 always has exactly one child, the switch panel.
			return groupPosition == 0 ? Web.tabs.size() : 1;
		}

		@Override
		public final boolean hasStableIds() {
			return false;
		}

		@Override
		public final boolean isChildSelectable(int groupPosition, int childPosition) {
			// Only tab rows can be selected, which is what lets onChildClick run for them.
			return groupPosition == 0;
		}

		private WebListAdapter() {
		}

		@Override
		public final void onClick(View v) {
			// An editor is opened only when toggling; it is committed once at the end.
			SharedPreferences.Editor editor = null;
			if (ViewHolder.clicksToggleSettings) {
				editor = AppUtil.editPreferences();
			}
			switch (v.getId()) {
				case R.id.check_select_w1:
				case R.id.check_select_w2:
				case R.id.check_select_w3:
				case R.id.check_select_w4:
				case R.id.check_select_w5:
				case R.id.check_select_w6:
					SwitchCompat switchCompat = (SwitchCompat) v.getTag();
					// Flips the switch first, then runs the switch case, which with the flag on
					// toggles the matching Pref value to match.
					switchCompat.setChecked(!switchCompat.isChecked());
					onClick(switchCompat);
					break;
				case R.id.check_switch_w1:
					// Each toggle flips the Pref value and saves it; loadUrl applies images,
					// JavaScript and the user agent on the next page load.
					if (ViewHolder.clicksToggleSettings) {
						resetScrollDelay();
						Pref.findVideos = !Pref.findVideos;
						editor.putBoolean("BROW_FIND_2", Pref.findVideos);
						break;
					}
					((SwitchCompat) v).setChecked(Pref.findVideos);
					break;
				case R.id.check_switch_w2:
					if (ViewHolder.clicksToggleSettings) {
						resetScrollDelay();
						Pref.loadImages = !Pref.loadImages;
						editor.putBoolean("BROW_IMAG", Pref.loadImages);
						break;
					}
					((SwitchCompat) v).setChecked(Pref.loadImages);
					break;
				case R.id.check_switch_w3:
					if (ViewHolder.clicksToggleSettings) {
						resetScrollDelay();
						Pref.javaScript = !Pref.javaScript;
						editor.putBoolean("BROW_JAVA", Pref.javaScript);
						break;
					}
					((SwitchCompat) v).setChecked(Pref.javaScript);
					break;
				case R.id.check_switch_w4:
					if (ViewHolder.clicksToggleSettings) {
						resetScrollDelay();
						Pref.saveHistory = !Pref.saveHistory;
						editor.putBoolean("BROW_HIST", Pref.saveHistory);
						// Turning history off also empties list 1.
						if (!Pref.saveHistory) {
							BookList.clear(1);
						}
						break;
					}
					((SwitchCompat) v).setChecked(Pref.saveHistory);
					break;
				case R.id.check_switch_w5:
					if (ViewHolder.clicksToggleSettings) {
						resetScrollDelay();
						Pref.desktopMode = !Pref.desktopMode;
						editor.putBoolean("BROW_DESK", Pref.desktopMode);
						// Leaving desktop mode reapplies the stored agent unless
						// Pref.getAgentIndex returns 6.
						if (!Pref.desktopMode && Pref.getAgentIndex() != 6) {
							Pref.applyAgent();
						}
						break;
					}
					((SwitchCompat) v).setChecked(Pref.desktopMode);
					break;
				case R.id.check_switch_w6:
					if (ViewHolder.clicksToggleSettings) {
						resetScrollDelay();
						Pref.openTabs = !Pref.openTabs;
						editor.putBoolean("BROW_TABS", Pref.openTabs);
						break;
					}
					((SwitchCompat) v).setChecked(Pref.openTabs);
					break;
				default:
					// Any other view is a tab's close button, which carries its Book.
					Book book = (Book) v.getTag(R.id.win_close);
					Web.removeTab(book);
					// Closing the shown tab clears currentUrl so updateView switches to the list.
					if (Web.currentWebView == book.webView) {
						Web.currentUrl = "";
						Web.updateView();
					}
					// Only the placeholder is left, so the drawer closes.
					if (Web.tabs.size() == 1) {
						Web.closeDrawerDelayed(100);
						break;
					}
					break;
			}
			if (ViewHolder.clicksToggleSettings) {
				editor.commit();
			}
		}

		private void resetScrollDelay() {
			// Only in the non-compact layout: the next list refresh comes after about four ticks
			// instead of right away.
			if (Web.bottomBar == null) {
				BookAdapter.ticksSinceRefresh = 28;
				Web.scrollIdle = false;
			}
		}
	}

	private final class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {
			return PageFragment.newInstance(position);
		}

		@Override
		public final int getCount() {
			return 2;
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			// Example: a list of 12 entries gives its upper-case title followed by " (12)"; an
			// empty list gives just the title.
			int size = BookList.getList(position).size();
			return AppUtil.getResString(position == 0 ? R.string.s156 : R.string.s157).toUpperCase()
					+ (size != 0 ? " (" + size + ")" : "");
		}
	}

	/**
	 * Holder stored as a drawer row's tag; type 0 marks a tab row and 1 the switch panel.
	 */
	private final class ViewTag {
		public ImageView closeButton, icon;
		public SwitchCompat switch1, switch2, switch3, switch4, switch5, switch6;
		public RelativeLayout select1, select2, select3, select4, select5, select6;
		public TextView title;
		public int type;
	}

	private final class RefreshTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected final void onProgressUpdate(Object... values) {
			super.onProgressUpdate((Void[]) values);
			// onProgressUpdate runs on the UI thread, so the list refresh happens there.
			BookAdapter.tickPages();
		}

		@Override
		protected final Object doInBackground(Object... params) {
			// Waits briefly before the first tick, then publishes one tick every 100 ms while
			// resumed is true.
			AppUtil.sleep(50L);
			while (Web.resumed) {
				publishProgress(new Void[0]);
				// Cancellation from onPause or an interrupt during the sleep ends the loop right
				// away.
				if (isCancelled()) {
					return null;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return null;
				}
			}
			return null;
		}
	}

	private static void updateAddressHosts() {
		// Called again after bookmark changes so the suggestions include new hosts.
		addressField.setAdapter(new ArrayAdapter<>(activity, R.layout.item_host, R.id.dropdown_text, BookList.getHosts()));
	}

	public static void finishActivity() {
		// Lets code outside this class close the browser if it is still running.
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * Synchronized on the class so calls from click handlers and ticks do not overlap.
	 */
	static synchronized void refreshCurrentPage() {
		if (pages[currentPage] != null) {
			pages[currentPage].adapter.refreshItems();
		}
	}

	private static synchronized void notifyAdapters() {
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	private static void closeDrawerDelayed(int delay) {
		if (rightDrawer != null) {
			// Posted on the UI thread; the fields are checked again when it runs because the
			// drawer may be gone by then.
			new Handler().postDelayed(new Runnable() {
				@Override
				public final void run() {
					if (Web.drawerLayout != null && Web.rightDrawer != null) {
						Web.drawerLayout.closeDrawer(Web.rightDrawer);
					}
				}
			}, delay);
		}
	}

	static void updateSelectionCount() {
		// Shows selected count over page size, for example "2/15".
		if (actionMode != null) {
			actionMode.setTitle(selectedBookmarks.size()
					+ "/" + BookList.getList(currentPage).size());
		}
	}

	static void clearSelection() {
		// Clears the selection and hides the bottom bar and action mode.
		selectedBookmarks.clear();
		if (bottomBar != null) {
			bottomBar.setVisibility(View.GONE);
		}
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	private static void dismissDialog() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Throwable th) {
			}
		}
		dialog = null;
	}

	/**
	 * Setting editedBookmark before opening mode 2 makes the dialog edit this entry instead of
	 * adding one.
	 */
	static void editBookmark(Book book) {
		editedBookmark = book;
		openDialog(2);
	}

	static void showLinkDialog(String url) {
		pendingUrl = url;
		openDialog(3);
	}

	static void showAuthDialog(String host, HttpAuthHandler handler) {
		authHost = host;
		authHandler = handler;
		openDialog(1);
	}

	static void showSslDialog(SslError error, SslErrorHandler handler) {
		sslError = error;
		sslHandler = handler;
		openDialog(4);
	}

	// 1: HTTP login, 2: edit or add bookmark, 3: long-pressed link, 4: SSL error
	private static void openDialog(final int mode) {
		// Dialogs need a live activity; during finishing the request is dropped, and the handler
		// fields set by the callers stay as they are.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		View dialogView = inflater.inflate(R.layout.activity_dialog, null);
		TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
		Button dialogCancel = (Button) dialogView.findViewById(R.id.dialog_canc);
		final Button dialogOkay = (Button) dialogView.findViewById(R.id.dialog_okay);
		// Cancel and okay get default labels; modes 3 and 4 change them below.
		AppUtil.setButtonText(dialogCancel, R.string.s017);
		AppUtil.setButtonText(dialogOkay, R.string.s016);
		AppUtil.setButtonEnabled(dialogCancel, true);
		final EditText dialogNameEdit = (EditText) dialogView.findViewById(R.id.dialog_edit1);
		final EditText dialogLinkEdit = (EditText) dialogView.findViewById(R.id.dialog_edit2);
		// Login and bookmark modes use both text fields, and OK stays disabled until both hold
		// non-blank text.
		if (mode == 1 || mode == 2) {
			dialogNameEdit.setOnKeyListener(new AppUtil.EditKeyListener());
			dialogLinkEdit.setOnKeyListener(new AppUtil.EditKeyListener());
			dialogNameEdit.setVisibility(View.VISIBLE);
			dialogLinkEdit.setVisibility(View.VISIBLE);
			dialogNameEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public final void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public final void afterTextChanged(Editable s) {
					AppUtil.setButtonEnabled(dialogOkay, (s.toString().trim().length() != 0) && (dialogLinkEdit.getText()
							.toString()
							.trim()
							.length() != 0));
				}
			});
			dialogLinkEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public final void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public final void afterTextChanged(Editable s) {
					AppUtil.setButtonEnabled(dialogOkay, (s.toString().trim().length() != 0) && (dialogNameEdit.getText()
							.toString()
							.trim()
							.length() != 0));
				}
			});
			AppUtil.setButtonEnabled(dialogOkay, false);
		} else {
			AppUtil.setButtonEnabled(dialogOkay, true);
		}
		switch (mode) {
			case 1:
				dialogTitle.setText(R.string.s705);
				dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				dialogNameEdit.setHint(R.string.s706);
				dialogLinkEdit.setHint(R.string.s707);
				dialogCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						// Cancelling a login stops the load, and the stored handler is dropped
						// without an answer.
						Web.dismissDialog();
						if (Web.currentWebView != null) {
							Web.currentWebView.stopLoading();
						}
						Web.authHandler = null;
						Web.authHost = null;
					}
				});
				dialogOkay.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						Web.dismissDialog();
						String user = dialogNameEdit.getText().toString().trim();
						String pass = dialogLinkEdit.getText().toString().trim();
						// The entered credentials are saved for the host before the request
						// continues, so onReceivedHttpAuthRequest can reuse them next time.
						HostRegistry.putLogin(Web.authHost, user, pass);
						if (Web.authHandler != null) {
							Web.authHandler.proceed(user, pass);
						}
						Web.authHandler = null;
						Web.authHost = null;
					}
				});
				break;
			case 2:
				// Opens only when there is an entry to edit or a URL to prefill from; otherwise
				// returns without showing a dialog.
				if (editedBookmark != null || pendingUrl != null) {
					dialogTitle.setText(R.string.s000);
					dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					AppUtil.setButtonText(dialogOkay, editedBookmark != null ? R.string.s013
							: R.string.s012);
					// A new bookmark's title is prefilled from the file name part of pendingUrl.
					dialogNameEdit.setText(editedBookmark != null ? editedBookmark.title
							: AppUtil.getFileName(pendingUrl));
					dialogLinkEdit.setText(editedBookmark != null ? editedBookmark.url
							: pendingUrl);
					dialogNameEdit.setSelection(dialogNameEdit.length());
					dialogLinkEdit.setSelection(dialogLinkEdit.length());
					dialogCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							Web.dismissDialog();
						}
					});
					dialogOkay.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							Web.dismissDialog();
							String newTitle = dialogNameEdit.getText().toString().trim();
							String newUrl = dialogLinkEdit.getText().toString().trim();
							if (newTitle.length() != 0 && newUrl.length() != 0) {
								// An existing entry is changed in place and the index is saved;
								// otherwise a new Book is made for list 0.
								if (Web.editedBookmark != null) {
									Web.editedBookmark.title = newTitle;
									Web.editedBookmark.url = newUrl;
									BookIndex.save();
								} else {
									new Book(0, newUrl, newTitle);
									AppUtil.showMessage(R.string.s073);
								}
								Web.updateAddressHosts();
							}
						}
					});
					break;
				}
				return;
			case 3:
				// Mode 3 turns the three buttons into open in a new view, bookmark and download,
				// and it opens only for a non-empty link.
				if (pendingUrl != null && pendingUrl.length() != 0) {
					dialogTitle.setText(pendingUrl);
					AppUtil.setButtonText(dialogCancel, R.string.s160);
					AppUtil.setButtonText(dialogOkay, R.string.s158);
					AppUtil.setButtonEnabled(dialogOkay, true);
					Button dialogLoad = (Button) dialogView.findViewById(R.id.dialog_load);
					AppUtil.setButtonText(dialogLoad, R.string.s014);
					AppUtil.setButtonEnabled(dialogLoad, true);
					dialogLoad.setVisibility(View.VISIBLE);
					dialogCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							Web.dismissDialog();
							// The current view stays with its tab and is paused, and the link
							// loads in a new view that becomes current.
							Web.pageLayout.removeAllViews();
							if (Web.currentWebView != null) {
								try {
									Web.currentWebView.onPause();
								} catch (Throwable th) {
								}
							}
							try {
								Web.pageLayout.addView(Web.currentWebView = Web.createWebView());
							} catch (Throwable th2) {
								Web.currentWebView = null;
								return;
							}
							Web.loadUrl(Web.pendingUrl);
						}
					});
					dialogOkay.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							Web.dismissDialog();
							// Clearing editedBookmark makes mode 2 prefill from pendingUrl, so
							// this adds the link as a new bookmark.
							Web.editedBookmark = null;
							Web.editBookmark(Web.editedBookmark);
						}
					});
					dialogLoad.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							Web.dismissDialog();
							// Sends the link to AEditor with the current page as Backup and that
							// page's cookies.
							Intent intent = new Intent(AppUtil.appContext, AEditor.class);
							intent.putExtra("android.intent.extra.TEXT", Web.pendingUrl);
							intent.putExtra("ModeEdit", 0);
							intent.putExtra("Backup", Web.currentUrl);
							intent.putExtra("Cookie", CookieManager.getInstance().getCookie(Web.currentUrl));
							AppUtil.launch(intent);
						}
					});
					break;
				}
				return;
			case 4:
				AppUtil.setButtonEnabled(dialogOkay, true);
				dialogTitle.setText(R.string.s720);
				int stringId = 0;
				// Picks a message for the main certificate error; an unlisted code leaves stringId
				// 0 and only the general text is shown.
				switch (sslError.getPrimaryError()) {
					case SslError.SSL_NOTYETVALID:
						stringId = R.string.s724;
						break;
					case SslError.SSL_EXPIRED:
						stringId = R.string.s722;
						break;
					case SslError.SSL_IDMISMATCH:
						stringId = R.string.s723;
						break;
					case SslError.SSL_UNTRUSTED:
						stringId = R.string.s725;
						break;
					case SslError.SSL_DATE_INVALID:
						stringId = R.string.s721;
						break;
					case SslError.SSL_INVALID:
						stringId = R.string.s726;
						break;
				}
				TextView dialogMessage = (TextView) dialogView.findViewById(R.id.dialog_mess);
				dialogMessage.setVisibility(View.VISIBLE);
				dialogMessage.setText((stringId == 0 ? ""
						: AppUtil.getResString(stringId) + "\n")
						+ AppUtil.getResString(R.string.s727));
				dialogCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						Web.dismissDialog();
						if (Web.sslHandler != null) {
							// Cancel refuses the certificate and proceed accepts it; both then
							// drop the stored handler and error.
							Web.sslHandler.cancel();
						}
						Web.sslHandler = null;
						Web.sslError = null;
					}
				});
				dialogOkay.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						Web.dismissDialog();
						if (Web.sslHandler != null) {
							Web.sslHandler.proceed();
						}
						Web.sslHandler = null;
						Web.sslError = null;
					}
				});
				break;
		}
		try {
			// The dialog is created after all listeners are attached; if creation fails, dialog
			// stays null.
			dialog = AppUtil.createDialog(activity, dialogView);
			AppUtil.showDialog(dialog);
		} catch (Throwable th) {
			dialog = null;
		}
	}

	private static WebView createWebView() {
		// Builds a full-window WebView with its settings and callbacks; resultWebView lets every
		// callback check whether it is still the shown view.
		final WebView resultWebView = new WebView(activity);
		resultWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		resultWebView.requestFocus(View.FOCUS_DOWN);
		resultWebView.setFocusable(true);
		resultWebView.setFocusableInTouchMode(true);
		resultWebView.setDrawingCacheEnabled(false);
		resultWebView.setWillNotCacheDrawing(true);
		resultWebView.setScrollbarFadingEnabled(true);
		resultWebView.setSaveEnabled(true);
		// Cache-related view flags are turned off only up to Lollipop MR1, where those calls are
		// made.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			resultWebView.setAnimationCacheEnabled(false);
			resultWebView.setAlwaysDrawnWithCacheEnabled(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Third-party cookies need an explicit opt-in from Lollipop on.
			CookieManager.getInstance().setAcceptThirdPartyCookies(resultWebView, true);
		}
		WebSettings settings = resultWebView.getSettings();
		settings.setSaveFormData(true);
		settings.setUseWideViewPort(true);
		settings.setAllowFileAccess(true);
		settings.setDatabaseEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowContentAccess(true);
		settings.setSupportMultipleWindows(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setAppCachePath(activity.getCacheDir().getAbsolutePath());
		// Password saving, plugins and the old cache limits are set only up to Jelly Bean MR2.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			settings.setSavePassword(true);
			settings.setLightTouchEnabled(true);
			settings.setPluginState(WebSettings.PluginState.ON);
			settings.setEnableSmoothTransition(true);
			settings.setAppCacheMaxSize(Long.MAX_VALUE);
			settings.setDatabasePath(activity.getCacheDir().getAbsolutePath());
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Pages loaded from files are kept from reading other files or origins.
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
		try {
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			settings.setDisplayZoomControls(false);
		} catch (Throwable th) {
		}
		try {
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
		} catch (Throwable th2) {
		}
		resultWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
				// Unload prompts are confirmed automatically, so leaving a page is never held up
				// by a dialog.
				result.confirm();
				return true;
			}

			@Override
			public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				// Pop-ups from background views are ignored; for the shown view they need the
				// openTabs switch.
				if (resultWebView == Web.currentWebView) {
					if (!Pref.openTabs) {
						AppUtil.showError(R.string.s167);
					} else {
						// The new view replaces the shown one, and the old one stays with its tab;
						// onPageStarted later gives the new view its own tab entry.
						Web.pageLayout.removeAllViews();
						if (Web.currentWebView != null) {
							try {
								Web.currentWebView.onPause();
							} catch (Throwable th) {
							}
						}
						try {
							Web.pageLayout.addView(Web.currentWebView = Web.createWebView());
						} catch (Throwable th2) {
							Web.currentWebView = null;
							return true;
						}
						((WebView.WebViewTransport) resultMsg.obj).setWebView(Web.currentWebView);
						resultMsg.sendToTarget();
						AppUtil.showNotice(AppUtil.getResText(R.string.s160));
					}
				}
				return true;
			}

			@Override
			public final void onProgressChanged(WebView view, int newProgress) {
				if (resultWebView == Web.currentWebView) {
					Web.loadProgress = newProgress;
					if (Web.progressImage != null) {
						if (newProgress != 100) {
							// Erases the whole row, then fills from 0 to progress × (width - 1) /
							// 100 in integer math: width 1081 at progress 40 fills up to x = 432.
							Web.progressCanvas.drawRect(0.0f, 0.0f, Pref.screenWidth - 1, 1.0f, Web.clearPaint);
							Web.progressCanvas.drawRect(0.0f, 0.0f, (newProgress * (Pref.screenWidth - 1)) / 100, 1.0f, Web.progressPaint);
							Web.progressImage.setImageBitmap(Web.progressBitmap);
							Web.progressImage.setVisibility(View.VISIBLE);
						} else {
							Web.progressImage.setVisibility(View.GONE);
						}
						// Refreshes the menu so stop and reload swap as loading ends.
						Web.invalidateMenu();
					}
				}
			}

			@Override
			public final void onReceivedIcon(final WebView view, final Bitmap icon) {
				Iterator<Book> it = Web.tabs.iterator();
				while (it.hasNext()) {
					Book book = it.next();
					// Only the first tab holding this view gets the icon.
					if (book.webView == view) {
						book.icon = icon;
						Web.notifyAdapters();
						final String id = AppUtil.getHost(book.url);
						// The first icon for a host goes into the cache; the PNG file is written
						// on a separate thread and only when none exists yet.
						if (Web.iconCache.get(id) == null) {
							Web.iconCache.put(id, icon);
							final File iconFile = new File(AppUtil.appContext.getCacheDir(), id);
							if (!iconFile.exists()) {
								new Thread() {
									@Override
									public final void run() {
										try {
											FileOutputStream out = new FileOutputStream(iconFile);
											try {
												icon.compress(Bitmap.CompressFormat.PNG, 100, out);
												out.flush();
											} finally {
												out.close();
											}
										} catch (Throwable th) {
										}
									}
								}.start();
							}
						}
						break;
					}
				}
				super.onReceivedIcon(view, icon);
			}
		});
		resultWebView.setWebViewClient(new WebViewClient() {
			@Override
			public final void onLoadResource(WebView view, final String url) {
				if (resultWebView == Web.currentWebView) {
					// Collect video links loaded by the page so they can be offered for download
					if (Pref.findVideos && ItemList.findByUrl(url) == null && !AppUtil.isBlockedHost(AppUtil.getHost(Web.currentUrl)) && (AppUtil.getFileName(url).endsWith(".mp4") || url.contains("dus-02.hulu.so/play/") || url.contains("openload.co/stream/") || url.contains("oloadcdn.net/dl"))) {
						String fileName = AppUtil.getFileName(url);
						// When AppUtil.getFileType returns 0 for the derived name, the page title
						// plus ".mp4" is used instead, if a title exists.
						if (AppUtil.getFileType(fileName) == 0) {
							WebHistoryItem currentHistoryItem = resultWebView.copyBackForwardList().getCurrentItem();
							if (currentHistoryItem != null) {
								String title = currentHistoryItem.getTitle();
								if (!(title == null || title.length() == 0)) {
									fileName = title + ".mp4";
								}
							}
						}
						final DownloadItem mediaItem = new DownloadItem().setSource(url, fileName);
						// The page URL and its cookies come back out as the "Backup" and "Cookie"
						// extras.
						mediaItem.pageUrl = Web.currentUrl;
						// CookieManager can return null, which is stored as an empty string.
						String cookie = CookieManager.getInstance().getCookie(Web.currentUrl);
						mediaItem.cookie = cookie;
						if (cookie == null) {
							mediaItem.cookie = "";
						}
						// The item is probed on its own DownloadThread and kept so clearMedia can
						// stop it when the page changes.
						new DownloadThread(mediaItem).begin();
						Web.mediaItems.add(mediaItem);
						Web.invalidateMenu();
					}
					super.onLoadResource(view, url);
				}
			}

			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links clicked in the shown view go through loadUrl so currentUrl, backUrl and
				// the per-load settings are updated; the method returns true in every case.
				if (resultWebView == Web.currentWebView && AppUtil.isUrl(url)) {
					Web.loadUrl(url);
					return true;
				}
				return true;
			}

			@Override
			public final void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (resultWebView == Web.currentWebView) {
					// A new page starts with no media found.
					Web.clearMedia();
					Book existing = null;
					Iterator<Book> it = Web.tabs.iterator();
					while (it.hasNext()) {
						Book book = it.next();
						if (book.webView != null && book.webView == resultWebView) {
							existing = book;
							break;
						}
					}
					// A view without a tab entry gets one, placed at index 1 right after the
					// placeholder.
					if (existing == null) {
						try {
							Web.addressField.setText("");
							Web.addressField.setHint(AppUtil.getHost(Web.currentUrl));
						} catch (Throwable th) {
						}
						Book newTab = new Book().set(Web.currentUrl, AppUtil.getHost(Web.currentUrl));
						newTab.webView = Web.currentWebView;
						newTab.icon = favicon;
						// Caps the list: with 17 entries (0 to 16), the one at 16 is removed and
						// destroyed before the insert, so there are never more than 17.
						if (Web.tabs.size() > 16) {
							Web.tabs.remove(16).webView.destroy();
						}
						Web.tabs.add(Web.tabs.size() > 0 ? 1 : 0, newTab);
						Web.notifyAdapters();
					}
				}
			}

			@Override
			public final void onPageFinished(WebView view, String url) {
				if (resultWebView == Web.currentWebView) {
					WebHistoryItem currentItem = resultWebView == null ? null : resultWebView.copyBackForwardList().getCurrentItem();
					if (currentItem != null) {
						// With history on, each finished page is recorded in list 1.
						if (Pref.saveHistory) {
							Web.addBookmark(1);
						}
						try {
							Web.addressField.setText("");
							Web.addressField.setHint(Web.pageTitle(currentItem));
						} catch (Throwable th) {
						}
						Book found = null;
						Iterator<Book> it = Web.tabs.iterator();
						while (it.hasNext()) {
							Book book = it.next();
							if (book.webView != null && book.webView == resultWebView) {
								found = book;
								break;
							}
						}
						// The tab takes the final title and URL, which may differ from the
						// requested one after redirects.
						if (found != null) {
							found.title = Web.pageTitle(currentItem);
							found.url = currentItem.getUrl();
							Web.notifyAdapters();
						}
					} else {
						try {
							Web.addressField.setText("");
							Web.addressField.setHint(AppUtil.getHost(Web.currentUrl));
						} catch (Throwable th2) {
						}
					}
					Web.authAttempts = 0;
				}
			}

			@Override
			public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				if (resultWebView == Web.currentWebView) {
					// Stored credentials are tried a few times before asking the user, only for the
					// host they were saved for
					HostEntry entry = HostRegistry.findLogin(host);
					// Stored credentials are tried four times: attempts 0 to 3 proceed
					// automatically, and the fifth request opens the login dialog and resets the
					// count.
					if (entry == null || Web.authAttempts >= 4) {
						Web.authAttempts = 0;
						Web.showAuthDialog(host, handler);
						return;
					}
					handler.proceed(entry.user, entry.password);
					Web.authAttempts += 1;
				}
			}

			@Override
			public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Every certificate error goes to the user, whichever view raised it.
				Web.showSslDialog(error, handler);
			}
		});
		resultWebView.setLongClickable(true);
		resultWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public final boolean onLongClick(View v) {
				WebView.HitTestResult result = resultWebView.getHitTestResult();
				// Only images and links open the link dialog; other long presses fall through to
				// the WebView.
				if (result == null || !(result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
					return false;
				}
				Web.showLinkDialog(result.getExtra());
				return true;
			}
		});
		resultWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						// Down and up events give the view focus so key input reaches the page;
						// returning false leaves the touch to the WebView.
						if (v != null && !v.hasFocus()) {
							try {
								v.requestFocus();
								break;
							} catch (Throwable th) {
								break;
							}
						}
				}
				return false;
			}
		});
		resultWebView.setDownloadListener(new DownloadListener() {
			@Override
			public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				if (resultWebView == Web.currentWebView) {
					// Downloads from the shown view go to AEditor with editMode, the previous page
					// as Backup, and the current page's cookies.
					Intent downloadIntent = new Intent(AppUtil.appContext, AEditor.class);
					downloadIntent.putExtra("android.intent.extra.TEXT", url);
					downloadIntent.putExtra("ModeEdit", Web.editMode);
					downloadIntent.putExtra("Backup", Web.backUrl);
					downloadIntent.putExtra("Cookie", CookieManager.getInstance().getCookie(Web.currentUrl));
					AppUtil.launch(downloadIntent);
					if (Web.webMode != 1) {
						// Outside webMode 1, the page that started the download is closed: only
						// its tab when three or more tabs exist or the activity is already
						// finishing, otherwise the whole activity.
						if (Web.tabs.size() >= 3 || Web.activity.isFinishing()) {
							Web.closeTab();
						} else {
							Web.activity.finish();
						}
					}
				}
			}
		});
		return resultWebView;
	}

	private static void loadFromAddress(String url) {
		// Empty input falls back to the URL of the current history item, which makes Enter on an
		// empty field reload the page.
		if (url.length() == 0 && currentWebView != null) {
			WebHistoryItem currentHistoryItem = currentWebView.copyBackForwardList().getCurrentItem();
			if (currentHistoryItem != null) {
				url = currentHistoryItem.getUrl();
			}
		}
		if (url.length() != 0) {
			// Text that AppUtil.isUrl rejects becomes a web search with the text encoded as the
			// query.
			if (!AppUtil.isUrl(url)) {
				url = "https://www.google.com/search?q=" + Uri.encode(url);
			}
			if (!url.contains("://")) {
				url = "http://" + url;
			}
		}
		if (url.length() != 0) {
			loadUrl(url);
		} else {
			// Nothing to load, so the view is set from currentUrl.
			updateView();
		}
	}

	private static void loadUrl(String url) {
		String str;
		// backUrl becomes the page being left, or the new URL itself when no page was open.
		if (currentUrl.length() != 0) {
			str = currentUrl;
		} else {
			str = url;
		}
		backUrl = str.substring(0);
		currentUrl = url.substring(0);
		// A view is created only when none is shown; otherwise the shown view navigates in place.
		if (currentWebView == null) {
			try {
				pageLayout.addView(currentWebView = createWebView());
			} catch (Throwable th) {
				currentWebView = null;
				return;
			}
		}
		WebSettings settings = currentWebView.getSettings();
		// User agent, images and JavaScript are applied on every load, which is when the drawer
		// switches take effect.
		settings.setUserAgentString(Pref.desktopMode ? AppUtil.getUserAgents()[2] : AppUtil.getDefaultUserAgent());
		settings.setLoadsImagesAutomatically(Pref.loadImages);
		try {
			settings.setJavaScriptEnabled(Pref.javaScript);
		} catch (Throwable th2) {
		}
		if (currentWebView != null) {
			try {
				currentWebView.loadUrl(url);
				currentWebView.requestFocus();
			} catch (Throwable th3) {
			}
		}
		updateView();
	}

	private static void goBackPage() {
		WebHistoryItem backItem;
		if (currentWebView == null) {
			backItem = null;
		} else {
			// The history item before the current one; null means this is the first page.
			backItem = currentWebView.copyBackForwardList().getItemAtIndex(currentWebView.copyBackForwardList().getCurrentIndex() - 1);
		}
		if (backItem != null) {
			try {
				currentWebView.goBack();
				currentWebView.requestFocus();
				addressField.setText("");
				addressField.setHint(pageTitle(backItem));
				currentUrl = backItem.getUrl();
				return;
			} catch (Throwable th) {
				return;
			}
		}
		// With no earlier page, going back closes the tab.
		closeTab();
	}

	private static void onAddressFocusChanged(boolean hasFocus) {
		// Losing focus hides the keyboard and shows the page title as a hint with an empty field;
		// with no history item the field shows currentUrl instead.
		if (!hasFocus) {
			try {
				((InputMethodManager) AppUtil.appContext.getSystemService("input_method"))
						.hideSoftInputFromWindow(addressField.getWindowToken(), 0);
				WebHistoryItem currentHistoryItem;
				if (currentWebView == null) {
					currentHistoryItem = null;
				} else {
					currentHistoryItem = currentWebView.copyBackForwardList().getCurrentItem();
				}
				if (currentHistoryItem != null) {
					addressField.setText("");
					addressField.setHint(pageTitle(currentHistoryItem));
					return;
				}
				addressField.setText(currentUrl);
				addressField.setHint(AppUtil.getResString(R.string.s150));
				return;
			} catch (Throwable th) {
				return;
			}
		}
		try {
			((InputMethodManager) AppUtil.appContext.getSystemService("input_method")).showSoftInput(addressField, 0);
			// On focus the full URL is put in the field and selected, so typing replaces it.
			addressField.setHint(AppUtil.getResString(R.string.s150));
			addressField.setText(currentUrl);
			addressField.selectAll();
		} catch (Throwable th2) {
		}
	}

	private static void updateView() {
		invalidateMenu();
		// List mode: webMode becomes 1, the pager returns, and the shown view is stopped, paused
		// and detached but stays in its tab.
		if (currentUrl.length() == 0) {
			webMode = 1;
			viewPager.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.GONE);
			pageLayout.removeAllViews();
			if (currentWebView != null) {
				try {
					currentWebView.stopLoading();
					currentWebView.onPause();
					currentWebView = null;
					notifyAdapters();
					new Book();
				} catch (Throwable th) {
				}
			}
			// Resets the address field to the no-focus state for the list.
			onAddressFocusChanged(false);
			return;
		}
		viewPager.setVisibility(View.GONE);
		tabLayout.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);
	}

	private static void closeTab() {
		// currentUrl is cleared first; removeTab may set it to a neighbouring tab, and then
		// updateView shows that page, otherwise the list.
		currentUrl = "";
		removeTab(null);
		updateView();
	}

	private static void invalidateMenu() {
		// The options menu is rebuilt only while the activity is alive.
		if (!activity.isFinishing()) {
			try {
				activity.supportInvalidateOptionsMenu();
			} catch (Throwable th) {
			}
		}
	}

	private static void clearMedia() {
		Iterator<DownloadItem> it = mediaItems.iterator();
		while (it.hasNext()) {
			it.next().stop();
		}
		mediaItems.clear();
	}

	private static String pageTitle(WebHistoryItem item) {
		String title = item.getTitle();
		if (title == null) {
			title = "";
		}
		// An empty title falls back to the host of the item's URL; a null URL keeps the empty
		// title.
		return (title.length() != 0 || item.getUrl() == null) ? title : AppUtil.getHost(item.getUrl());
	}

	private static void addBookmark(int index) {
		if (currentUrl.length() != 0) {
			// An entry with the same URL is removed first so the page is added again rather than
			// twice.
			Book existing = BookList.find(index, currentUrl);
			if (existing == null) {
				ArrayList<Book> list = BookList.getList(index);
				// With no duplicate and more than 511 entries, the entry at index 511 is removed,
				// keeping the list near 512 entries.
				if (list.size() > 511) {
					existing = list.get(511);
				}
			}
			if (existing != null) {
				BookList.remove(existing);
				BookIndex.delete(existing);
			}
			if (currentWebView != null) {
				WebHistoryItem item = currentWebView.copyBackForwardList().getCurrentItem();
				if (item != null) {
					// The new entry takes the current page's title, and it is made only when a
					// history item exists.
					new Book(index, currentUrl, pageTitle(item));
				}
			}
			updateAddressHosts();
		}
	}

	private static void removeTab(Book book) {
		Book curBook = book;
		if (curBook == null) {
			// Closing the current tab: switch to a neighbouring tab first
			Iterator<Book> it = tabs.iterator();
			while (it.hasNext()) {
				Book tab = it.next();
				if (tab.webView != null && tab.webView == currentWebView) {
					curBook = tab;
					break;
				}
			}
			if (curBook != null) {
				int index = tabs.indexOf(curBook);
				// Example with four tabs (0 is the placeholder): closing 1 or 2 switches to the
				// next tab, closing 3 switches to 2; with two tabs, closing 1 finds neither and
				// the list is shown.
				boolean nextFound = index > 0 && index <= tabs.size() - 2;
				boolean prevFound = index >= 2 && index == tabs.size() - 1;
				if (nextFound || prevFound) {
					Book replaceBook;
					pageLayout.removeAllViews();
					if (currentWebView != null) {
						try {
							currentWebView.stopLoading();
							currentWebView.onPause();
						} catch (Throwable th) {
						}
					}
					if (nextFound) {
						replaceBook = tabs.get(index + 1);
					} else {
						replaceBook = tabs.get(index - 1);
					}
					currentUrl = replaceBook.url;
					currentWebView = replaceBook.webView;
					// The neighbour's view is attached and resumed as it was, and its title goes
					// into the address hint.
					if (currentWebView != null && pageLayout.indexOfChild(currentWebView) == -1) {
						try {
							backUrl = currentUrl;
							pageLayout.addView(currentWebView);
							currentWebView.requestFocus();
							currentWebView.onResume();
							WebHistoryItem item = currentWebView.copyBackForwardList().getCurrentItem();
							if (item != null) {
								addressField.setText("");
								addressField.setHint(pageTitle(item));
							}
						} catch (Throwable th2) {
						}
					}
				}
			}
		}
		if (curBook != null) {
			// The closed tab's view is detached and destroyed, so it cannot be shown again.
			tabs.remove(curBook);
			if (curBook.webView != null) {
				pageLayout.removeView(curBook.webView);
				curBook.webView.destroy();
			}
			notifyAdapters();
		}
	}

	// Reloads the selected bookmarks one after another to refresh their titles and icons
	static void loadSelectedPage() {
		// Each call handles the first selected bookmark in a WebView of its own that is never
		// attached to the layout; an empty selection ends the run.
		if (selectedBookmarks.size() <= 0) {
			clearSelection();
			return;
		}
		final Book current = selectedBookmarks.get(0);
		final WebView pageView = new WebView(activity);
		pageView.setDownloadListener(new DownloadListener() {
			@Override
			public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
			}
		});
		pageView.setWebChromeClient(new WebChromeClient() {
			@Override
			public final void onReceivedTitle(WebView view, String title) {
				// Empty titles keep the old title.
				if (title.length() != 0) {
					current.title = title;
				}
				super.onReceivedTitle(view, title);
			}

			@Override
			public final void onReceivedIcon(WebView view, final Bitmap icon) {
				current.icon = icon;
				final String id = AppUtil.getHost(current.url);
				// Unlike the page view, an existing icon file is deleted and written again with
				// the new icon.
				if (Web.iconCache.get(id) == null) {
					Web.iconCache.put(id, icon);
					final File file = new File(AppUtil.appContext.getCacheDir(), id);
					if (file.exists()) {
						file.delete();
					}
					new Thread() {
						@Override
						public final void run() {
							try {
								FileOutputStream out = new FileOutputStream(file);
								try {
									icon.compress(Bitmap.CompressFormat.PNG, 100, out);
									out.flush();
								} finally {
									out.close();
								}
							} catch (Throwable th) {
							}
						}
					}.start();
				}
				super.onReceivedIcon(view, icon);
			}
		});
		pageView.setWebViewClient(new WebViewClient() {
			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Redirects and links stay inside this off-screen view.
				pageView.loadUrl(url);
				return true;
			}

			@Override
			public final void onPageFinished(WebView view, String url) {
				// onPageFinished moves on to the next selected bookmark, so the pages load one
				// after another until the selection is empty.
				// A redirect finishes more than once; only the first call moves on.
				if (pageView.getTag() == null) {
					pageView.setTag(current);
					Web.selectedBookmarks.remove(current);
					Web.updateSelectionCount();
					Web.loadSelectedPage();
				}
			}
		});
		// Starts the load; onPageFinished then removes this bookmark from the selection and calls
		// loadSelectedPage for the next one.
		pageView.loadUrl(current.url);
	}
}
