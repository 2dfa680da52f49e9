/*
 * Runs the contextual action mode for selected bookmarks on the current page, using static state
 * held in Web. Creation inflates the menu, shows the bottom bar when one exists, and fills the
 * share submenu after a short delay. Clicks either share the first selected bookmark with a chosen
 * target or change the selection and page through BookList. Ending the mode empties the selection
 * and hides the bar.
 */
package com.mitavex.bdmanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.mitavex.bdmanager.downloads.BookList;

import java.util.Collections;

final class ActionModeCallback implements ActionMode.Callback
{
	@Override
	public final boolean onCreateActionMode(ActionMode actionMode, Menu menu)
	{
		try
		{
			// The menu depends on whether a bottom bar exists; if inflating throws, returning
			// false stops the action mode from starting.
			Web.activity.getMenuInflater().inflate(Web.bottomBar != null ? R.menu.context : R.menu.fullcontext, menu);
		}
		catch(Throwable error)
		{
			return false;
		}
		if(Web.bottomBar != null)
		{
			// While the bar's animation is still running, only its listener is replaced so the bar
			// turns visible when the animation ends; otherwise it is prepared and shown at once.
			// The animation is restarted in both cases.
			if(Web.bottomAnimating)
			{
				Web.bottomAnimation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public final void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public final void onAnimationStart(Animation animation)
					{
					}

					@Override
					public final void onAnimationEnd(Animation animation)
					{
						Web.bottomBar.setVisibility(LinearLayout.VISIBLE);
					}
				});
			}
			else
			{
				Web.prepareBottomBar();
				Web.bottomBar.setVisibility(LinearLayout.VISIBLE);
			}
			Web.bottomBar.startAnimation(Web.bottomAnimation);
		}
		AppUtil.styleMenu(menu);
		// Guards against a menu lacking the overflow item or its submenu before removing the
		// start, stop and prop entries.
		if(menu.findItem(R.id.menu_over) != null && menu.findItem(R.id.menu_over).getSubMenu() != null)
		{
			final SubMenu subMenu = menu.findItem(R.id.menu_over).getSubMenu();
			subMenu.removeItem(R.id.menu_start);
			subMenu.removeItem(R.id.menu_stop);
			subMenu.removeItem(R.id.menu_prop);
			AppUtil.styleSubMenu(subMenu);
		}
		// Not null-checked, so both menu resources must contain menu_share or this throws.
		final SubMenu itemShareMenu = menu.findItem(R.id.menu_share).getSubMenu();
		// The targets are added 550 ms later on this thread's looper. onActionItemClicked turns a
		// negative id back into index -id - 1, so target 0 needs id -1.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public final void run()
			{
				Web.loadShareTargets();
				for(Web.ShareTarget st : Web.shareTargets)
				{
					itemShareMenu.add(Menu.NONE, st.menuId, Menu.NONE, st.label).setIcon(st.icon);
				}
			}
		}, 550L);
		return true;
	}

	@Override
	public final boolean onActionItemClicked(ActionMode actionMode, MenuItem item)
	{
		int id = item.getItemId();
		// Negative ids are share targets; for example, id -3 gives n = 2. Only the first selected
		// bookmark's url is sent, and the selection is cleared even when nothing was selected.
		if(id < 0)
		{
			int n = -id - 1;
			if(Web.selectedBookmarks.size() != 0)
			{
				try
				{
					Web.activity.startActivity(new Intent(Intent.ACTION_SEND).setType("*/*").setClassName(Web.shareTargets.get(n).packageName, Web.shareTargets.get(n).className).putExtra(Intent.EXTRA_TEXT, Web.selectedBookmarks.get(0).url));
				}
				catch(Throwable error)
				{
					AppUtil.showToast(R.string.s063);
				}
			}
			Web.clearSelection();
		}
		else
		{
			switch(id)
			{
				case R.id.menu_select :
					Web.selectedBookmarks = BookList.selectAll(Web.currentPage);
					Collections.sort(Web.selectedBookmarks);
					Web.updateSelectionCount();
					break;
				case R.id.menu_invert :
					Web.selectedBookmarks = BookList.invertSelection(Web.currentPage, Web.selectedBookmarks);
					Collections.sort(Web.selectedBookmarks);
					// Inverting a full selection leaves nothing, so the selection is cleared
					// instead of showing a count of zero.
					if(Web.selectedBookmarks.size() == 0)
					{
						Web.clearSelection();
					}
					else
					{
						Web.updateSelectionCount();
					}
					break;
				case R.id.menu_interval :
					Web.selectedBookmarks = BookList.selectInterval(Web.currentPage, Web.selectedBookmarks);
					Collections.sort(Web.selectedBookmarks);
					Web.updateSelectionCount();
					break;
				case R.id.menu_edit :
					if(Web.selectedBookmarks.size() != 0)
					{
						Web.editBookmark(Web.selectedBookmarks.get(0));
					}
					Web.clearSelection();
					break;
				case R.id.menu_remove :
					BookList.removeSelected(Web.selectedBookmarks);
					Web.clearSelection();
					AppUtil.showLongToast(R.string.s075);
					break;
				case R.id.menu_up :
					BookList.moveSelectedUp(Web.currentPage, Web.selectedBookmarks, false);
					break;
				case R.id.menu_down :
					BookList.moveSelectedDown(Web.currentPage, Web.selectedBookmarks, false);
					break;
				case R.id.menu_anew :
					Web.loadSelectedPage();
					break;
				case R.id.menu_open :
					if(Web.selectedBookmarks.size() != 0)
					{
						AppUtil.startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(Web.selectedBookmarks.get(0).url)));
					}
					Web.clearSelection();
					break;
				case R.id.menu_begin :
					BookList.moveSelectedUp(Web.currentPage, Web.selectedBookmarks, true);
					break;
				case R.id.menu_theend :
					BookList.moveSelectedDown(Web.currentPage, Web.selectedBookmarks, true);
					break;
			}
			// Runs after every non-negative id, including ids that no case matches.
			Web.refreshCurrentPage();
		}
		// Returns false for every click, including the ones handled above.
		return false;
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu)
	{
		// Runs each time the menu is prepared; returning false reports the menu as unchanged.
		Web.BookAdapter.ticksSinceRefresh = 24;
		Web.scrollIdle = false;
		return false;
	}

	@Override
	public final void onDestroyActionMode(ActionMode actionMode)
	{
		// Cleared first, so onActionModeFinished and the refresh both see an empty selection.
		Web.selectedBookmarks.clear();
		if(Web.bottomBar != null)
		{
			Web.bottomBar.setVisibility(LinearLayout.GONE);
		}
		Web.onActionModeFinished();
		Web.refreshCurrentPage();
	}
}
