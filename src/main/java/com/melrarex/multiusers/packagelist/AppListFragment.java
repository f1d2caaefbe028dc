/*
 * List screen for one user's apps. It reads userId from its arguments, loads entries through
 * AppListLoader, shows them in an AppListAdapter, and offers a search filter and a Done action.
 * Long-pressing a non-system row, or tapping its share button, checks that row, flags the entry,
 * stores its position and starts an ActionModeListener. At most one action mode exists at a time,
 * tracked in mCurrentActionMode, and destroyActionMode undoes the row marks when it ends.
 * Filtering, tapping a row or the page losing visibility finishes the mode first.
 */
package com.melrarex.multiusers.packagelist;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.melrarex.multiusers.R;

import java.util.List;

public class AppListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<AppEntry>>, AdapterView.OnItemLongClickListener, SearchView.OnQueryTextListener {

	AppListAdapter mAdapter;
	private ActionMode mCurrentActionMode;
	/**
	 * Adapter position of the entry the action mode acts on; it is only meaningful while
	 * mCurrentActionMode is non-null.
	 */
	private int longclickedPosition;
	String mCurFilter;
	private int userId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.i("AppListFragment", "onActivityCreated");

		setEmptyText("No applications");
		setHasOptionsMenu(true);

		Bundle b = getArguments();
		// If the arguments have no "userId" key, getInt returns 0.
		userId = b.getInt("userId");
		Log.i("AppListFragment", "userId = " + userId);

		mAdapter = new AppListAdapter(getActivity(), this, userId);
		setListAdapter(mAdapter);
		// The list stays hidden until onLoadFinished shows it.
		setListShown(false);
		ListView listview = getListView();
		// Single choice lets ActionModeListener find the long-pressed row through
		// getCheckedItemPosition.
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listview.setOnItemLongClickListener(this);

		// The same arguments are handed to the loader with id 0, so AppListLoader sees the userId
		// too.
		getLoaderManager().initLoader(0, b, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("AppListFragment", "On resume");
	}

	public void destroyActionMode() {
		// This reads the stored position, so it must run before the adapter's rows change.
		AppEntry app = mAdapter.getItem(longclickedPosition);
		app.setInActionMode(false);
		mCurrentActionMode = null;
		getListView().setItemChecked(longclickedPosition, false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Log.i("AppListFragment", "visibility to user" + isVisibleToUser);
		} else {
			// When the pager moves away from this page, an open action mode is closed so it cannot
			// act on a page that is not shown.
			if (mCurrentActionMode != null) {
				mCurrentActionMode.finish();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("AppListFragment", "On pause");
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		Log.i("AppListFragment", "onViewStateRestored");
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The two items use Menu.FIRST and Menu.FIRST + 1 as ids, which onOptionsItemSelected
		// switches on.
		MenuItem item = menu.add(Menu.NONE, Menu.FIRST, 0, "Search App");
		item.setIcon(R.drawable.ic_action_search);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		MenuItem doneItem = menu.add(Menu.NONE, Menu.FIRST + 1, 0, "Done");
		doneItem.setIcon(R.drawable.ic_action_accept);
		doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			Log.i("onOptionsItemSelected", "MENU_SEARCH");
			// The SearchView is created when the item is selected and attached as its action view,
			// with this fragment receiving the query text.
			SearchView sv = new SearchView(getActivity());
			sv.setOnQueryTextListener(this);
			item.setActionView(sv);
			return true;
		case Menu.FIRST + 1:
			// The result carries this page's user id back to the activity that started this
			// screen.
			Intent resultIntent = new Intent();
			resultIntent.putExtra("UserId", userId);
			getActivity().setResult(Activity.RESULT_OK, resultIntent);
			getActivity().finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// An open action mode ends first: its saved position points into the list as it is now.
		if (mCurrentActionMode != null) {
			mCurrentActionMode.finish();
		}
		// Empty text becomes null, which clears the filter and shows all entries.
		mCurFilter = !TextUtils.isEmpty(newText) ? newText : null;
		mAdapter.getFilter().filter(mCurFilter);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return true;
	}

	public int getCurrentUserId() {
		return userId;
	}

	@Override
	public Loader<List<AppEntry>> onCreateLoader(int id, Bundle args) {
		return new AppListActivity.AppListLoader(getActivity(), args);
	}

	@Override
	public void onLoadFinished(Loader<List<AppEntry>> loader, List<AppEntry> data) {
		// Set the new data in the adapter.
		mAdapter.setData(data);

		// The list should now be shown.
		if (isResumed()) {
			// The list is shown with animation only when the fragment is resumed.
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Tapping a row ends any open mode and unchecks the row, so only a long press keeps a row
		// checked.
		if (mCurrentActionMode != null) {
			mCurrentActionMode.finish();
		}
		getListView().setItemChecked(position, false);
	}

	@Override
	public void onLoaderReset(Loader<List<AppEntry>> loader) {
		// Empties the adapter through setData's null case.
		mAdapter.setData(null);
	}

	public boolean onItemLongClick(AdapterView<?> adapter, View view, final int position, long id) {
		AppEntry app = mAdapter.getItem(position);
		// System apps are refused, and so is a second long press while a mode is open; returning
		// false lets the normal click handling go on.
		if (!app.getSystemFlag() && mCurrentActionMode == null) {
			longclickedPosition = position;
			getListView().setItemChecked(position, true);
			app.setInActionMode(true);
			mCurrentActionMode = getActivity().startActionMode(new ActionModeListener(this, mAdapter));
			mCurrentActionMode.setSubtitle(app.getLabel());
			return true;
		}
		return false;
	}

	/**
	 * Same steps as the long-press path, started from a row's share button.
	 */
	public void ShareApp(final int position) {
		Log.i("AppListFragment", "Position of Sharing App =  " + position);
		AppEntry app = mAdapter.getItem(position);
		if (!app.getSystemFlag()) {
			if (mCurrentActionMode == null) {
				longclickedPosition = position;
				getListView().setItemChecked(position, true);
				app.setInActionMode(true);
				mCurrentActionMode = getActivity().startActionMode(new ActionModeListener(this, mAdapter));
				mCurrentActionMode.setSubtitle(app.getLabel());
			}
		}
	}
}
