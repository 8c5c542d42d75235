/*
 * Shows one boxset's details in a RecyclerView with a tab strip whose tabs (Details, Tracks,
 * Bonus) come and go with the boxset's type and bonus items. Tab positions are kept as logical
 * values (0 details, 1 tracks, 2 bonus), which getSelectedTabPosition and setSelectedTabPosition
 * map to and from the real tab indices when a tab is absent. afterViews must run only after
 * recyclerView and mTabs are bound; it loads the boxset, installs the adapter and picks the first
 * tab. After that, EventBus handlers refresh adapter rows, and clicks go to the host activity's
 * listener, UpNextManager, the download helpers or a bonus content screen.
 */
package com.vallavex.big_finish.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallavex.big_finish.BaseFragment;
import com.vallavex.big_finish.BigFinish;
import com.vallavex.big_finish.R;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.database.events.BoxsetsDidChange;
import com.vallavex.big_finish.database.events.DeletedBonusEvent;
import com.vallavex.big_finish.download.events.DownloadStoppedEvent;
import com.vallavex.big_finish.mediaPlayerService.events.NowPlayingEvent;
import com.vallavex.big_finish.mediaPlayerService.events.PaletteEvent;
import com.vallavex.big_finish.model.Bonus;
import com.vallavex.big_finish.model.BonusContent;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.model.Track;
import com.vallavex.big_finish.playlists.PlaylistsDialogFragment;
import com.vallavex.big_finish.rest.events.DownloadProgressEvent;
import com.vallavex.big_finish.utils.BoxsetDetailsDividerItemDecoration;
import com.vallavex.big_finish.utils.DownloadableViewHelper;
import com.vallavex.big_finish.utils.LinearLayoutManagerWithSmoothScroller;
import com.vallavex.big_finish.utils.PlayableContentPopup;
import com.vallavex.big_finish.utils.ShareBoxsetIntentFactory;
import com.vallavex.big_finish.utils.UpNextManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's click listener, so every row action in the details list ends up in one of
 * the handlers below.
 */
public class LibraryDetailsFragment extends BaseFragment implements BoxsetDetailsRecyclerViewAdapter.OnItemClickListener {

	public static final String FRAGMENT_TAG = "FRAGMENT_TAG_DETAILS";

	/**
	 * Must be implemented by the hosting context; onAttach throws otherwise, and the reference is
	 * dropped again in onDetach.
	 */
	public interface OnDetailsTracksFragmentInteractionListener {

		void onSelectedPDF(BonusContent bonusContent);

		void onSelectedAudio(Bonus bonus, BonusContent bonusContent, int position);

		void onSelectedTrack(Track track);

		void onSelectedImage(BonusContent bonusContent);

		void onSelectedBonusContent(BonusContent bonusContent);
	}

	private OnDetailsTracksFragmentInteractionListener mListener;

    RecyclerView recyclerView;

    TabLayout mTabs;

    /**
     * Boxset id passed in as an argument; afterViews loads from the database only when it is
     * non-zero.
     */
    protected int mBoxsetId;

    /**
     * One-shot logical tab request; afterViews moves it into mSavedTabPosition and resets it to -1
     * so it is applied once per creation.
     */
    protected int mDefaultTabPosition = -1;

    /**
     * Logical position (0, 1 or 2) of the last selected tab, or -1 when nothing has been chosen
     * yet; updated by the tab listener.
     */
    protected int mSavedTabPosition = -1;

	private Boxset mBoxset;

	public LibraryDetailsFragment() {
		setUseEventBus(true);
	}

	/**
	 * Suggests which logical tab to open: 1 (Tracks) for DEVICE boxsets, because only they have a
	 * Tracks tab, else 0 (Details).
	 */
	public static int getPreferredTabPosition(Boxset boxset) {
		return boxset.getType() == DownloadableContent.Type.DEVICE ? 1 : 0;
	}

	/**
	 * Runs once the views are bound; the adapter, decoration and layout manager are set before
	 * setupTabs so the tab listener and later refreshes find an adapter.
	 */
	void afterViews() {

		if (mBoxsetId != 0) { //if a value was passed in
			mBoxset = DBHandler.getInstance(getActivity()).getBoxset(mBoxsetId); //load full set from DB
		}

		final BoxsetDetailsRecyclerViewAdapter adapter = new BoxsetDetailsRecyclerViewAdapter(getActivity(), mBoxset);
		adapter.setOnItemClickListener(this);
		recyclerView.setAdapter(adapter);

		BoxsetItemAnimator itemAnimator = new BoxsetItemAnimator();

		recyclerView.setItemAnimator(itemAnimator);
		recyclerView.addItemDecoration(new BoxsetDetailsDividerItemDecoration(getActivity()));

		recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));

		setupTabs();

		// A requested default beats any saved tab; with neither, Details is used. Example: a
		// default of 2 sets mSavedTabPosition to 2 and the default back to -1.
		if (mDefaultTabPosition != -1) {
			mSavedTabPosition = mDefaultTabPosition;
			mDefaultTabPosition = -1;
		} else if (mSavedTabPosition == -1) {
			mSavedTabPosition = 0;
		}

		// Falls back to Details when the wanted tab does not exist for this boxset; the default
		// label before case 0 also sends any other value there.
		switch (mSavedTabPosition) {
			default:
			case 0:
				setSelectedTabPosition(0);
				break;
			case 1:
				if (mBoxset.getType() == DownloadableContent.Type.DEVICE) {
					setSelectedTabPosition(1);
				} else {
					setSelectedTabPosition(0);
				}
				break;
			case 2:
				if (mBoxset.getBonusItems().size() > 0) {
					setSelectedTabPosition(2);
				} else {
					setSelectedTabPosition(0);
				}
				break;
		}

		// Initialize the Appbar title.
		LibraryActivity activity = (LibraryActivity) getActivity();

		if (activity != null) {

			activity.setActionBarTitle(mBoxset.getTitle());
			activity.setDrawerEnabled(false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Rebuilds the tab strip from scratch: Details always, Tracks only for DEVICE boxsets, Bonus
	 * only when bonus items exist, so real indices shift with the boxset.
	 */
	public void setupTabs() {

		mTabs.removeAllTabs();

		mTabs.addTab(mTabs.newTab().setText("Details"));

		if (shouldShowTrackTab()) {
			mTabs.addTab(mTabs.newTab().setText("Tracks"));
		}

		if (shouldShowBonusTab()) {
			mTabs.addTab(mTabs.newTab().setText("Bonus"));
		}

		// The listener of an earlier setup is replaced, not joined by another one.
		mTabs.clearOnTabSelectedListeners();
		mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// On every tab change the list scrolls to adapter position 1 and the adapter is
				// told the new logical position, which is then stored for saving state.
				recyclerView.smoothScrollToPosition(1);
				BoxsetDetailsRecyclerViewAdapter adapter = (BoxsetDetailsRecyclerViewAdapter) recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyTabPositionChanged(getSelectedTabPosition());
				}
				mSavedTabPosition = getSelectedTabPosition();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		// The strip is hidden when only the Details tab would exist.
		if (shouldShowTabLayout()) {
			mTabs.setVisibility(View.VISIBLE);
		} else {
			mTabs.setVisibility(View.GONE);
		}
	}

	public boolean shouldShowTabLayout() {
		return mBoxset.getBonusItems().size() > 0 || mBoxset.getType() == DownloadableContent.Type.DEVICE;
	}

	public boolean shouldShowTrackTab() {
		return mBoxset.getType() == DownloadableContent.Type.DEVICE;
	}

	public boolean shouldShowBonusTab() {
		return mBoxset.getBonusItems().size() > 0;
	}

	/**
	 * Turns the selected real index into a logical position. Example: a non-DEVICE boxset with
	 * bonus items has tabs Details and Bonus, so real index 1 maps to 2.
	 */
	public int getSelectedTabPosition() {

		switch (mTabs.getSelectedTabPosition()) {
			default:
			case 0:
				return 0;
			case 1:
				return shouldShowTrackTab() ? 1 : 2;
			case 2:
				return 2;
		}
	}

	/**
	 * Inverse of getSelectedTabPosition: picks the real tab for a logical position, falling back
	 * to Details when that tab is absent. getTabAt returns null for missing indices, hence the
	 * null checks.
	 */
	private void setSelectedTabPosition(int position) {

		TabLayout.Tab tab0 = mTabs.getTabAt(0);
		TabLayout.Tab tab1 = mTabs.getTabAt(1);
		TabLayout.Tab tab2 = mTabs.getTabAt(2);

		switch (position) {
			case 0:
				if (tab0 != null) tab0.select();
				break;
			case 1:
				if (shouldShowTrackTab()) {
					if (tab1 != null) tab1.select();
				} else {
					if (tab0 != null) tab0.select();
				}
				break;
			case 2:
				if (shouldShowBonusTab()) {
					if (shouldShowTrackTab()) {
						if (tab2 != null) tab2.select();
					} else {
						if (tab1 != null) tab1.select();
					}
				} else {
					if (tab0 != null) tab0.select();
				}
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes all rows on resume, since downloads or playback may have changed while the
		// fragment was paused.
		if (recyclerView.getAdapter() == null) {
			return;
		}
		recyclerView.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onItemClick(Track track) {
		Log.e("BIGFINISH_TAG", "Clicked item");
		mListener.onSelectedTrack(track);
	}

	/**
	 * Long press on a track opens the play now, next, later and add to playlist popup; each action
	 * first checks the fragment is still attached to an activity.
	 */
	@Override
	public void onItemLongClick(View view, final Track track) {

		Context context = getContext();

		if (context == null) {
			return;
		}

		new PlayableContentPopup.Builder<Track>(context, view, track, new PlayableContentPopup.Listener<Track>() {
			@Override
			public void onPlayNow(Track track) {
				FragmentActivity activity = getActivity();
				if (activity == null) {
					return;
				}
				new UpNextManager(activity).onPlayNow(track, MediaControllerCompat.getMediaController(activity), false);
			}

			@Override
			public void onPlayNext(Track track) {
				FragmentActivity activity = getActivity();
				if (activity == null) {
					return;
				}
				new UpNextManager(activity).onPlayNext(track, false);
			}

			@Override
			public void onPlayLater(Track track) {
				FragmentActivity activity = getActivity();
				if (activity == null) {
					return;
				}
				new UpNextManager(activity).onPlayLater(track, false);
			}
		}).setPlaylistListener(new PlayableContentPopup.PlaylistListener<Track>() {
			@Override
			public void onAddToPlaylist(Track content) {
				ArrayList<Track> contents = new ArrayList<>();
				contents.add(content);
				PlaylistsDialogFragment.newInstance(contents).show(getParentFragmentManager());
			}
		}).build().show(BigFinish.getUpNextRepo().getUpNextContent().size());
	}

	@Override
	public void onDownloadClick(DownloadableContent content) {
		DownloadableViewHelper.attemptDownload(getActivity(), content);
	}

	/**
	 * Cloud bonuses start a download. A downloaded bonus with exactly one item opens that item
	 * directly by its type, and any other type does nothing. Bonuses with zero or several items
	 * open the bonus content screen.
	 */
	@Override
	public void onBonusClick(final Bonus bonus) {
		if (bonus.getType() == DownloadableContent.Type.CLOUD) {
			DownloadableViewHelper.attemptDownload(getActivity(), bonus);
		} else if (bonus.getContent().size() == 1) {
			if (mListener != null) {
				switch (bonus.getContent().get(0).getType()) {
					case PDF:
						mListener.onSelectedPDF(bonus.getContent().get(0));
						break;
					case AUDIO:
						mListener.onSelectedAudio(bonus, bonus.getContent().get(0), 0);
						break;
					case IMAGE:
						mListener.onSelectedImage(bonus.getContent().get(0));
						break;
				}
			}

		} else {
			navigateToBonusContentFragment(bonus);
		}
	}

	@Override
	public void onBonusLongClick(View view, final Bonus bonus) {

		// Only bonuses with audio get the play popup; others go straight to the delete
		// confirmation.
		if (bonus.getAudioContent().size() > 0) {

			Context context = getContext();

			if (context == null) {
				return;
			}

			new PlayableContentPopup.Builder<Bonus>(context, view, bonus, new PlayableContentPopup.Listener<Bonus>() {
				@Override
				public void onPlayNow(Bonus bonus) {
					FragmentActivity activity = getActivity();
					if (activity == null) {
						return;
					}
					UpNextManager upNextManager = new UpNextManager(activity);
					MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
					upNextManager.onPlayNow(bonus.getAudioContent(), controller, false);
				}

				@Override
				public void onPlayNext(Bonus bonus) {
					FragmentActivity activity = getActivity();
					if (activity == null) {
						return;
					}
					new UpNextManager(activity).onPlayNext(bonus.getAudioContent(), false);
				}

				@Override
				public void onPlayLater(Bonus bonus) {
					FragmentActivity activity = getActivity();
					if (activity == null) {
						return;
					}
					new UpNextManager(activity).onPlayLater(bonus.getAudioContent(), false);
				}
			}).setPlaylistListener(new PlayableContentPopup.PlaylistListener<Bonus>() {
				@Override
				public void onAddToPlaylist(Bonus bonus) {
					PlaylistsDialogFragment.newInstance(bonus.getAudioContent()).show(getParentFragmentManager());
				}
			}).setDeleteListener(new PlayableContentPopup.DeleteListener<Bonus>() {
				@Override
				public void onDelete(Bonus content) {
					deleteBonus(content);
				}
			}).build().show(BigFinish.getUpNextRepo().getUpNextContent().size());

		} else {
			deleteBonus(bonus);
		}
	}

	@Override
	public void onCancelDownloadClick(Boxset content) {
		BigFinish.getDownloadLibrarian().stopDownload(content);
	}

	@Override
	public void onStopBonusDownloadClick(Bonus bonus) {
		BigFinish.getDownloadLibrarian().stopDownload(bonus);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails fast at attach time so later clicks can assume a listener is present while
		// attached.
		if (context instanceof OnDetailsTracksFragmentInteractionListener) {
			mListener = (OnDetailsTracksFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnTracksFragmentInteractionListener");
		}
	}

	/**
	 * Opens the system share chooser for the boxset, then logs a "share" analytics event with its
	 * title and persistent id if the fragment still has a context.
	 */
	public void onPressedShareButton() {

		Intent shareIntent = ShareBoxsetIntentFactory.create(mBoxset);
		startActivity(Intent.createChooser(shareIntent, "Share via:"));

		Context context = getContext();

		if (context != null) {
			Bundle bundle = new Bundle();
			bundle.putString("content", mBoxset.getTitle());
			bundle.putInt("item_id", mBoxset.getPersistentId());
			FirebaseAnalytics.getInstance(context).logEvent("share", bundle);
		}
	}

	/**
	 * Runs on the main thread, and only touches the list while the view exists, because
	 * recyclerView is nulled when the view is destroyed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeleteBonus(DeletedBonusEvent event) {

		if (recyclerView != null) {

			BoxsetDetailsRecyclerViewAdapter adapter = (BoxsetDetailsRecyclerViewAdapter) recyclerView.getAdapter();

			if (adapter != null) {
				adapter.notifyBonusChanged(event.getBonus());
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDownloadProgressed(DownloadProgressEvent event) {

		BoxsetDetailsRecyclerViewAdapter adapter = (BoxsetDetailsRecyclerViewAdapter) recyclerView.getAdapter();

		if (adapter == null) {
			return;
		}

		// Compares by reference, so only the same Boxset instance as this screen's triggers a full
		// boxset refresh. Bonus progress is matched through the list's contains.
		if (mBoxset == event.getContent()) {
			adapter.notifyBoxsetChanged();
		} else if (event.getContent() instanceof Bonus) {
			final Bonus bonus = (Bonus) event.getContent();
			if (mBoxset.getBonusItems().contains(bonus)) {
				adapter.notifyBonusChanged(bonus);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDownloadStopped(DownloadStoppedEvent event) {

		if (recyclerView != null) {

			BoxsetDetailsRecyclerViewAdapter adapter = (BoxsetDetailsRecyclerViewAdapter) recyclerView.getAdapter();

			if (adapter != null) {
				adapter.notifyDownloadableContentChanged(event.getContent());
			}

		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBoxsetsDidChange(BoxsetsDidChange event) {

		// The logical position is captured before setupTabs, because removing and re-adding tabs
		// changes the real selection and may change which index a tab has.
		int currentPosition = getSelectedTabPosition();

		setupTabs();

		setSelectedTabPosition(currentPosition);

		if (recyclerView != null) {

			BoxsetDetailsRecyclerViewAdapter adapter = (BoxsetDetailsRecyclerViewAdapter) recyclerView.getAdapter();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sticky, so the last posted palette is delivered as soon as the fragment registers. The list
	 * takes the theme accent, and the tab strip takes the default primary and accent colours.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onPaletteDidChange(PaletteEvent event) {

		if (recyclerView != null) {

			BoxsetDetailsRecyclerViewAdapter adapter = (BoxsetDetailsRecyclerViewAdapter) recyclerView.getAdapter();

			if (adapter != null) {
				adapter.changeHighlightColor(event.getThemeColors().getAccent());
			}
		}

		mTabs.setBackgroundColor(event.getDefaultColors().getPrimary());
		mTabs.setSelectedTabIndicatorColor(event.getDefaultColors().getAccent());
	}

	/**
	 * Reuses the fragment tagged FRAGMENT_TAG_BONUS_CONTENT by updating its media id, otherwise
	 * builds one. It then replaces the content container and adds to the back stack so Back
	 * returns here.
	 */
	private void navigateToBonusContentFragment(Bonus bonus) {
		// Reuse an existing bonus content fragment if there is one, otherwise create a new one

		FragmentActivity activity = getActivity();

		if (activity == null) {
			return;
		}

		FragmentManager fm = activity.getSupportFragmentManager();

		Fragment fragment = fm.findFragmentByTag("FRAGMENT_TAG_BONUS_CONTENT");

		if (fragment == null) {
			fragment = LibraryBonusContentFragment_.builder().mediaId(bonus.getMediaId()).build();
		} else {
			((LibraryBonusContentFragment) fragment).setMediaId(bonus.getMediaId());
		}

		final FragmentTransaction transaction = fm.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.replace(R.id.content_container, fragment, "FRAGMENT_TAG_BONUS_CONTENT");
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Sticky, so the current now-playing content reaches the adapter right after registration and
	 * the playing track can be highlighted at once.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onNowPlayingEvent(NowPlayingEvent event) {

		if (recyclerView != null) {

			BoxsetDetailsRecyclerViewAdapter adapter = (BoxsetDetailsRecyclerViewAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyNowPlayingTrackChanged(event.getNowPlayingContent());
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Asks for confirmation first; the bonus is removed from the device only when Delete is
	 * pressed, and Cancel leaves it untouched.
	 */
	private void deleteBonus(final Bonus bonus) {

		if (getActivity() == null) {
			return;
		}

		MediaControllerCompat.getMediaController(getActivity());

		new MaterialDialog.Builder(getActivity()).title("Delete Bonus Content").content(bonus.getTitle())
				.positiveText("Delete").onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						DBHandler.getInstance(getActivity()).deleteBonusFromDevice(bonus);
					}
				}).negativeText("Cancel").show();
	}

	public Boxset getBoxset() {
		return mBoxset;
	}
}
