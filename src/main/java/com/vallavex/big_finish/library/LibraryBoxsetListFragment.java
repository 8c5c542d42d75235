/*
 * Shared base for library screens that show boxsets in a RecyclerView: subclasses supply the list,
 * the view and a Type, and this class drives the adapter from search, sort, filter, event-bus
 * notifications and item taps. Whole-list changes (resume, query text, a sort choice,
 * BoxsetsDidChange, BonusesDidChange) all go through loadData, which asks getBoxsets for a fresh
 * list and swaps it into the adapter. Row-level events (palette, now playing, download progress or
 * stop, deletion) patch single rows instead of reloading. The search query is kept on the hosting
 * LibraryActivity, not in the fragment. Every handler tolerates a missing view or adapter, because
 * events can arrive before views are bound or after they are released.
 */
package com.vallavex.big_finish.library;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vallavex.big_finish.BaseFragment;
import com.vallavex.big_finish.BigFinish;
import com.vallavex.big_finish.R;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.database.events.BonusesDidChange;
import com.vallavex.big_finish.database.events.BoxsetsDidChange;
import com.vallavex.big_finish.database.events.DeletedBoxsetEvent;
import com.vallavex.big_finish.download.events.DownloadStoppedEvent;
import com.vallavex.big_finish.mediaPlayerService.events.NowPlayingEvent;
import com.vallavex.big_finish.mediaPlayerService.events.PaletteEvent;
import com.vallavex.big_finish.model.Bonus;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.model.PlayableContent;
import com.vallavex.big_finish.playlists.PlaylistsDialogFragment;
import com.vallavex.big_finish.rest.events.DownloadProgressEvent;
import com.vallavex.big_finish.utils.DownloadableViewHelper;
import com.vallavex.big_finish.utils.EmptyRecyclerView;
import com.vallavex.big_finish.utils.PlayableContentPopup;
import com.vallavex.big_finish.utils.PreferenceHelper;
import com.vallavex.big_finish.utils.SimpleDividerItemDecoration;
import com.vallavex.big_finish.utils.UpNextManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class LibraryBoxsetListFragment extends BaseFragment implements BoxsetRecyclerViewAdapter.OnItemClickListener {
	/**
	 * Overwritten from colorAccent each time a dialog opens and from the sticky PaletteEvent's
	 * default accent; here only the dialogs read it.
	 */
	protected int mAccentColor;
	/**
	 * Set by scrollToContent when the view is not bound yet; a subclass must apply and clear it
	 * once its views exist, as LibraryCloudFragment.afterViews does.
	 */
	protected Boxset mBoxsetToScrollTo;
	/**
	 * Only CLOUD is tested in this class; it decides whether deleted or stopped boxsets stay as
	 * redrawn rows or are removed.
	 */
	protected enum Type {
		DEVICE, DOWNLOAD, CLOUD, BONUS
	}

	public LibraryBoxsetListFragment() {
		// Opts into event-bus delivery through BaseFragment, so the @Subscribe methods below
		// receive events.
		this.setUseEventBus(true);
	}

	//************************* SEARCH **************************//
	protected void setQueryString(String query) {
		// The cast assumes the host is a LibraryActivity; any other host throws
		// ClassCastException. When detached, the query is dropped.
		LibraryActivity activity = (LibraryActivity) getActivity();
		if (activity != null) {
			activity.currentQuery = query;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume, so the list reflects changes made while this fragment was not
		// visible.
		loadData();
	}

	protected void setupRecyclerView(EmptyRecyclerView recyclerView, View emptyView) {
		// The adapter starts with null data; the first real list arrives through loadData in
		// onResume.
		BoxsetRecyclerViewAdapter adapter = new BoxsetRecyclerViewAdapter(getActivity(), null);
		adapter.setOnItemClickListener(this);

		recyclerView.setAdapter(adapter);
		recyclerView.setItemAnimator(new BoxsetItemAnimator());
		recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
		// Emptiness is judged by the adapter's boxset count, not by the RecyclerView's item count;
		// with no adapter the list counts as empty.
		recyclerView.setEmptyView(emptyView, new EmptyRecyclerView.EmptyRecyclerViewCallback() {
			@Override
			public int getItemCount() {
				if (recyclerView.getAdapter() != null) {
					return ((BoxsetRecyclerViewAdapter) recyclerView.getAdapter()).getBoxsetCount();
				}
				return 0;
			}
		});
	}

	protected void loadData() {
		// Both guards make loadData a no-op before views are bound or after they are released; the
		// next onResume reloads.
		if (getRecyclerView() == null) {
			return;
		}

		BoxsetRecyclerViewAdapter adapter = (BoxsetRecyclerViewAdapter) getRecyclerView().getAdapter();
		if (adapter == null) {
			return;
		}

		// The whole list is replaced on each call; nothing is merged here.
		adapter.swapData(getBoxsets());
	}

	//****************** Boxset Details  *******************/
	public void navigateToDetailsFragment(FragmentManager fragmentManager, Boxset boxset, int tabPosition) {
		// The details screen is given only the boxset's persistent id and a starting tab, not the
		// Boxset object.
		LibraryDetailsFragment fragment = LibraryDetailsFragment_.builder()
				.mBoxsetId(boxset.getPersistentId())
				.mDefaultTabPosition(tabPosition)
				.build();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.replace(R.id.content_container, fragment, "FRAGMENT_TAG_DETAILS");
		// The back stack entry makes Back return to this list after the replace.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	//************************* SCROLLING **************************//
	protected void scrollToContent(Boxset boxset) {
		if (boxset == null) {
			return;
		}
		if (getRecyclerView() == null) {
			// No view yet, so the target is remembered and the subclass scrolls to it once its
			// views are bound.
			mBoxsetToScrollTo = boxset;
			return;
		}

		BoxsetRecyclerViewAdapter adapter = (BoxsetRecyclerViewAdapter) getRecyclerView().getAdapter();
		if (adapter == null) {
			return;
		}

		int index = adapter.indexOfBoxset(boxset);
		getRecyclerView().scrollToPosition(index + 1);
	}

	//************************* SORT & FILTER **************************//
	protected void onSortOptionsItem() {
		if (getActivity() == null) {
			return;
		}

		final PreferenceHelper preferenceHelper = new PreferenceHelper(getActivity());
		// The stored index preselects the current choice in the list.
		int selectedSortOption = preferenceHelper.getBoxsetSortOption();

		mAccentColor = ContextCompat.getColor(getActivity(), R.color.colorAccent);
		new MaterialDialog.Builder(getActivity())
				.title("Sort Options").widgetColor(mAccentColor).positiveColor(mAccentColor)
				.neutralColor(mAccentColor).negativeColor(mAccentColor)
				.items(R.array.sort_options)
				.itemsCallbackSingleChoice(selectedSortOption, (dialog, itemView, which, text) -> true)
				.positiveText("Descending")
				.neutralText("Ascending")
				.onPositive((dialog, which) -> {
					// Both buttons save the selected option plus a direction (Descending true,
					// Ascending false), then reload so getBoxsets can apply the new order.
					preferenceHelper.setBoxsetSortOption(dialog.getSelectedIndex());
					preferenceHelper.setBoxsetSortDescending(true);
					loadData();
				})
				.onNeutral((dialog, which) -> {
					preferenceHelper.setBoxsetSortOption(dialog.getSelectedIndex());
					preferenceHelper.setBoxsetSortDescending(false);
					loadData();
				}).show();
	}

	protected void searchMenuItem(MenuItem item) {
		SearchView searchView = (SearchView) item.getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				setQueryString(query);
				loadData();
				// Every keystroke reloads the whole list; returning false leaves SearchView's
				// default handling in place.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				setQueryString(newText);
				loadData();
				return false;
			}
		});

		searchView.setOnCloseListener(() -> {
			// Closing the search resets the stored query to an empty string so the full list comes
			// back.
			setQueryString("");
			loadData();
			return false;
		});
	}

	protected void filterMenuItem(MenuItem item) {
		if (getActivity() == null) {
			return;
		}

		mAccentColor = ContextCompat.getColor(getActivity(), R.color.colorAccent);
		new MaterialDialog.Builder(getActivity())
				.title("Filter").widgetColor(mAccentColor).positiveColor(mAccentColor)
				.neutralColor(mAccentColor)
				.positiveText("By Range")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// Both filter dialogs go on the child fragment manager, so they are tied
						// to this fragment's lifecycle; this method does not reload afterwards.
						RangesDialogFragment_.builder().build().show(getChildFragmentManager(), "RANGES_TAG");
					}
				})
				.neutralText("By Collection")
				.onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						CollectionsDialogFragment_.builder().build().show(getChildFragmentManager(), "COLLECTIONS_TAG");
					}
				}).show();
	}

	//************************* NOTIFICATIONS **************************//
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onPaletteEvent(PaletteEvent event) {
		// Being sticky, the last palette is delivered on registration. Two colors are used: the
		// default accent feeds the dialogs, and the theme accent is used for row highlighting.
		mAccentColor = event.getDefaultColors().getAccent();

		if (getRecyclerView() == null) {
			return;
		}
		BoxsetRecyclerViewAdapter adapter = (BoxsetRecyclerViewAdapter) getRecyclerView().getAdapter();
		if (adapter == null) {
			return;
		}

		adapter.changeHighlightColor(event.getThemeColors().getAccent());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeleteBoxset(DeletedBoxsetEvent event) {
		if (getRecyclerView() == null) {
			return;
		}
		BoxsetRecyclerViewAdapter adapter = (BoxsetRecyclerViewAdapter) getRecyclerView().getAdapter();
		if (adapter == null) {
			return;
		}

		// In the CLOUD list a deleted boxset stays as a row and is only redrawn; every other list
		// type removes it.
		if (getListType() == Type.CLOUD) {
			adapter.notifyBoxsetChanged(event.getBoxset());
		} else {
			adapter.removeBoxset(event.getBoxset());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBoxsetsDidChange(BoxsetsDidChange event) {
		// Any database change to boxsets or bonuses triggers a full reload.
		loadData();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBonusesDidChange(BonusesDidChange event) {
		loadData();
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onNowPlayingEvent(NowPlayingEvent event) {
		if (getRecyclerView() == null) {
			return;
		}
		BoxsetRecyclerViewAdapter adapter = (BoxsetRecyclerViewAdapter) getRecyclerView().getAdapter();
		if (adapter == null) {
			return;
		}

		PlayableContent content = event.getNowPlayingContent();
		// Sticky, so the now-playing highlight is set as soon as the list registers; the playing
		// content is mapped to its boxset through the database.
		Boxset boxset = DBHandler.getInstance(getActivity()).getBoxset(content);
		adapter.notifyNowPlayingBoxsetChanged(boxset);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDownloadProgressed(DownloadProgressEvent event) {
		if (getRecyclerView() == null) {
			return;
		}

		DownloadableContent content = event.getContent();
		// Only boxset-level progress redraws rows; progress for other content is ignored here.
		if (!(content instanceof Boxset)) {
			return;
		}
		BoxsetRecyclerViewAdapter adapter = (BoxsetRecyclerViewAdapter) getRecyclerView().getAdapter();
		if (adapter == null) {
			return;
		}

		adapter.notifyBoxsetChanged((Boxset) content);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDownloadStopped(DownloadStoppedEvent event) {
		if (getRecyclerView() == null) {
			return;
		}

		BoxsetRecyclerViewAdapter adapter = (BoxsetRecyclerViewAdapter) getRecyclerView().getAdapter();
		Boxset boxset = null;

		DownloadableContent content = event.getContent();
		// A Bonus is mapped to its parent boxset; other content types leave boxset null, and that
		// null still reaches the adapter below.
		if (content instanceof Bonus) {
			boxset = DBHandler.getInstance(getActivity()).getBoxset((Bonus) content);
		} else if (content instanceof Boxset) {
			boxset = (Boxset) event.getContent();
		}

		if (adapter == null) {
			return;
		}

		// CLOUD always redraws the row. In other lists, a boxset (for a bonus, its parent) whose
		// type is DEVICE when the download stops is redrawn; anything else is removed from the list.
		if (getListType() == Type.CLOUD) {
			adapter.notifyBoxsetChanged(boxset);
		} else {
			if (boxset != null && boxset.getType() == DownloadableContent.Type.DEVICE) {
				adapter.notifyBoxsetChanged(boxset);
			} else {
				adapter.removeBoxset(boxset);
			}
		}
	}

	//************************* INTERFACES **************************//
	@Override
	public void onStopButtonClick(View view, Boxset boxset) {
		// The stop button delegates to the app-wide download librarian; the row updates when
		// DownloadStoppedEvent arrives.
		BigFinish.getDownloadLibrarian().stopDownload(boxset);
	}

	@Override
	public void onItemClick(View view, Boxset boxset) {
		if (getActivity() == null) {
			return;
		}

		navigateToDetailsFragment(getActivity().getSupportFragmentManager(), boxset, LibraryDetailsFragment.getPreferredTabPosition(boxset));
	}

	@Override
	public void onItemLongClick(View view, Boxset boxset) {
		if (getActivity() == null) {
			return;
		}

		// Only on-device boxsets get the play/queue/delete popup; other types open details, the
		// same as a tap.
		if (boxset.getType() == DownloadableContent.Type.DEVICE) {
			Context context = getContext();
			if (context == null) {
				return;
			}

			new PlayableContentPopup.Builder<>(context, view, boxset, new PlayableContentPopup.Listener<Boxset>() {
				@Override
				public void onPlayNow(Boxset boxset) {
					FragmentActivity fragmentActivity = getActivity();
					if (fragmentActivity == null) {
						return;
					}

					// Each action builds a fresh UpNextManager from the current activity and
					// passes all of the boxset's tracks.
					UpNextManager upNextManager = new UpNextManager(fragmentActivity);
					MediaControllerCompat controller = MediaControllerCompat.getMediaController(fragmentActivity);
					upNextManager.onPlayNow(boxset.getTracks(), controller, true);
				}

				@Override
				public void onPlayNext(Boxset boxset) {
					FragmentActivity fragmentActivity = getActivity();
					if (fragmentActivity == null) {
						return;
					}

					UpNextManager upNextManager = new UpNextManager(fragmentActivity);
					upNextManager.onPlayNext(boxset.getTracks(), true);
				}

				@Override
				public void onPlayLater(Boxset boxset) {
					FragmentActivity fragmentActivity = getActivity();
					if (fragmentActivity == null) {
						return;
					}

					UpNextManager upNextManager = new UpNextManager(fragmentActivity);
					upNextManager.onPlayLater(boxset.getTracks(), true);
				}
			}).setPlaylistListener(new PlayableContentPopup.PlaylistListener<Boxset>() {
				@Override
				public void onAddToPlaylist(Boxset boxset) {
					// The playlist dialog gets the boxset's track list and is shown on the parent
					// fragment manager.
					PlaylistsDialogFragment.newInstance(boxset.getTracks()).show(getParentFragmentManager());
				}
			}).setDeleteListener(new PlayableContentPopup.DeleteListener<Boxset>() {
				@Override
				public void onDelete(Boxset boxset) {
					deleteBoxset(boxset);
				}
			}).build().show(BigFinish.getUpNextRepo().getUpNextContent().size());
		} else {
			navigateToDetailsFragment(getActivity().getSupportFragmentManager(), boxset, LibraryDetailsFragment.getPreferredTabPosition(boxset));
		}
	}

	@Override
	public void onArtworkClick(View view, Boxset boxset) {
		// An artwork tap opens details for on-device boxsets; for anything else it starts a
		// download attempt.
		if (boxset.getType() == DownloadableContent.Type.DEVICE) {
			if (getActivity() == null) {
				return;
			}
			navigateToDetailsFragment(getActivity().getSupportFragmentManager(), boxset, LibraryDetailsFragment.getPreferredTabPosition(boxset));
		} else {
			DownloadableViewHelper.attemptDownload(getActivity(), boxset);
		}
	}

	//************************* HELPER **************************//
	private void deleteBoxset(Boxset boxset) {
		if (getActivity() == null) {
			return;
		}

		MediaControllerCompat.getMediaController(getActivity());

		// Deletion happens only after confirmation; the list is not changed here, only through the
		// event handlers above.
		new MaterialDialog.Builder(getActivity())
				.title("Delete Boxset").content(boxset.getTitle())
				.positiveText("Delete")
				.onPositive((dialog, which) -> {
					DBHandler.getInstance(getActivity()).deleteBoxsetFromDevice(boxset);
				})
				.negativeText("Cancel")
				.show();
	}

	//************************* ABSTRACT **************************//
	protected abstract ArrayList<Boxset> getBoxsets();

	/**
	 * May return null when views are not bound; every caller in this class checks for that.
	 */
	protected abstract RecyclerView getRecyclerView();

	/**
	 * Decides how deletion and stopped-download events change the list.
	 */
	protected abstract Type getListType();
}
