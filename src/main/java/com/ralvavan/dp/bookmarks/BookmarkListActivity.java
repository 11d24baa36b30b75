package com.ralvavan.dp.bookmarks;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.dp.bookmarks.model.BookmarkIssue;
import com.ralvavan.dp.bookmarks.model.BookmarkItem;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the current bookmark issue's bookmarks and notes in two gesture-aware lists inside a
 * ViewFlipper, with paired toggle buttons switching between the two pages. setBookmarkIssue loads
 * and sorts the entries on a background thread and then swaps them into the lists that the
 * adapters hold, on the UI thread. Tapping an entry passes it to the BookmarkManager and closes
 * the screen. Swiping an entry slides it out, collapses its row and then removes it from the list
 * and, in the background, from the manager. Every exit path runs through finish, which applies the
 * closing transition.
 */
public class BookmarkListActivity extends Activity {

    private GestureListView _bookmarksListView;
    private GestureListView _bookmarkNotesListView;

    private List<Bookmark> _bookmarkList = new ArrayList<Bookmark>();
    private List<BookmarkNote> _bookmarkNoteList = new ArrayList<BookmarkNote>();

    private BookmarkManager _bkManager;

    private AFGenAdapter<Bookmark> _bookmarkAdapter;
    private AFGenAdapter<BookmarkNote> _bookmarkNoteAdapter;

    private BookmarkIssue _bookmarkIssue;

    private ViewFlipper _viewFlipper;
    Animation _animationIn;
    Animation _animationOut;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(com.ralvavan.dp.bookmarks.R.layout.bookmarklist);

        RadioGroup radioGroup = (RadioGroup) findViewById(com.ralvavan.dp.bookmarks.R.id.toggleGroup);
        // The listener is installed before the initial check so that selecting the bookmark toggle
        // also syncs every toggle's checked state.
        radioGroup.setOnCheckedChangeListener(ToggleListener);
        radioGroup.check(com.ralvavan.dp.bookmarks.R.id.toggleBookmark);

        // Every child of the group is cast to ToggleButton, so the layout must hold only toggle
        // buttons here. Clicks are routed to onToggle, which decides whether the flipper moves.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            ToggleButton child = (ToggleButton) radioGroup.getChildAt(i);
            child.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onToggle(v);
                }
            });
        }

        _bookmarksListView = (GestureListView) findViewById(com.ralvavan.dp.bookmarks.R.id.bookmarkListView);
        _bookmarksListView.setCacheColorHint(0);
        _bookmarksListView.setSelector(android.R.color.transparent);
        // Each adapter wraps the activity's own list object, so later updates mutate these lists
        // in place and then notify the adapter instead of replacing them.
        _bookmarkAdapter = new AFGenAdapter<Bookmark>(this, _bookmarkList, BookmarkListItem.class);
        _bookmarksListView.setAdapter(_bookmarkAdapter);

        _bookmarkNotesListView = (GestureListView) findViewById(com.ralvavan.dp.bookmarks.R.id.bookmarkNoteListView);
        _bookmarkNotesListView.setCacheColorHint(0);
        _bookmarkNotesListView.setSelector(android.R.color.transparent);
        _bookmarkNoteAdapter = new AFGenAdapter<BookmarkNote>(this, _bookmarkNoteList, BookmarkNoteListItem.class);
        _bookmarkNotesListView.setAdapter(_bookmarkNoteAdapter);

        // List Animations
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        // Each row fades in over 50 ms while sliding down from one row height above; the 0.5 delay
        // starts each row half an animation duration after the previous one.
        LayoutAnimationController lac = new LayoutAnimationController(set, 0.5f);

        _bookmarksListView.setLayoutAnimation(lac);

        FrameLayout fLayout = (FrameLayout) findViewById(com.ralvavan.dp.bookmarks.R.id.bookmarkFrameLayout);
        fLayout.setLayoutAnimation(lac);

        _viewFlipper = (ViewFlipper) findViewById(com.ralvavan.dp.bookmarks.R.id.flip);
        _animationIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        _animationOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        _viewFlipper.setInAnimation(_animationIn);
        _viewFlipper.setOutAnimation(_animationOut);

        _bkManager = BookmarkManager.getInstance(this);

        // One listener serves both lists. The animationStart flag makes swipes ignored while a
        // removal animation is running and is cleared once the item has been removed.
        GestureListView.OnItemSimpleGestureListener itemSimpleGestureListener = new GestureListView.OnItemSimpleGestureListener() {
            boolean animationStart = false;

            @Override
            public void onSingleTap(Object item, Object itemObject, int position) {
                // The tapped entry is passed to the manager, and the screen then closes.
                _bkManager.onBookmarkItemSelected((BookmarkItem) itemObject);
                finish();
            }

            @Override
            public void onSwipped(final Object senderViewObject, final Object itemObject, int position, GestureListView.SwipeDirection direction) {
                final View senderView = (View) senderViewObject;

                // Animation set
                AnimationSet animationSet = new AnimationSet(true);
                boolean shouldAnimate = false;

                if (!animationStart) {

                    // Right swipes use the platform slide-out-right animation; left swipes slide
                    // the row one parent width to the left with acceleration. Both are stretched
                    // to 600 ms, and any other direction does nothing.
                    if (GestureListView.SwipeDirection.RIGHT == direction) {
                        Animation animation = AnimationUtils.loadAnimation(BookmarkListActivity.this, android.R.anim.slide_out_right);
                        animation.setDuration(600);

                        animationSet.addAnimation(animation);

                        shouldAnimate = true;
                    } else if (GestureListView.SwipeDirection.LEFT == direction) {
                        Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, -1f,
                                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f);
                        animation.setInterpolator(new AccelerateInterpolator());
                        animation.setDuration(600);

                        animationSet.addAnimation(animation);

                        shouldAnimate = true;
                    }

                    if (shouldAnimate && senderView != null) {

                        senderView.startAnimation(animationSet);

                        // After the slide starts, the row's height is animated from its current
                        // pixel height down to 1, so the rows below move up before the item is
                        // removed.
                        final AnimationMultiple animLayout = new AnimationMultiple(senderView
                                .getHeight(), 1.f, 500);
                        animLayout.addAnimationMultipleListener(new AnimationMultiple.AnimationMultipleListener() {

                            @Override
                            public void onAnimationMultipleStopped(Object arg0) {

                            }

                            @Override
                            public void onAnimationMultipleStarted(Object arg0) {

                            }

                            @Override
                            public void onAnimationMultipleEnded(Object arg0) {
                                try {
                                    // Row views are reused by the list, so the height is reset to
                                    // wrap content before removal; otherwise a recycled view would
                                    // appear collapsed.
                                    senderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                                            AbsListView.LayoutParams.WRAP_CONTENT));

                                    // Remove the object
                                    BookmarkListActivity.this.removeBookmark(itemObject);
                                    animationStart = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAnimationMultipleChanged(Object arg0, float[] value) {

                                try {
                                    if (senderView != null && senderView.getParent() != null) {
                                        // value[0] is a pixel height, as the start value was.
                                        senderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                                                (int) value[0]));
                                        senderView.getParent().requestLayout();
                                        _bookmarksListView.getParent().requestLayout();
                                    } else {
                                        // When the row has been detached from its parent, the
                                        // height animation is stopped instead of resizing a view
                                        // that is no longer shown.
                                        animLayout.stopAnimation();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        animationStart = true;
                        animLayout.startAnimation();
                    }
                }
            }
        };

        _bookmarksListView.setOnItemSimpleGestureListener(itemSimpleGestureListener);
        _bookmarkNotesListView.setOnItemSimpleGestureListener(itemSimpleGestureListener);

        // Loading starts only after both adapters exist, because the load finishes by notifying
        // them.
        setBookmarkIssue(_bkManager.getCurrentBookmarkIssue());
    }

    /**
     * Keeps the ToggleButtons exclusive: on each change only the button whose id matches the
     * checked id stays checked. It holds no activity state, so one static instance serves every
     * group.
     */
    private static final RadioGroup.OnCheckedChangeListener ToggleListener = new RadioGroup.OnCheckedChangeListener() {

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            for (int i = 0; i < group.getChildCount(); i++) {
                final ToggleButton view = (ToggleButton) group.getChildAt(i);
                view.setChecked(view.getId() == checkedId);
            }
        }
    };

    /**
     * Clicking the already selected toggle would uncheck it, so it is re-checked and the method
     * returns without moving the flipper. Otherwise the group is checked, which syncs the toggles
     * through ToggleListener, and the flipper moves forward for the note toggle and backward for
     * any other.
     */
    public void onToggle(View v) {
        RadioGroup parent = (RadioGroup) v.getParent();
        if (parent.getCheckedRadioButtonId() == v.getId()) {
            ToggleButton toggle = (ToggleButton) v;
            toggle.setChecked(true);
            return;
        }
        parent.check(v.getId());

        if (v.getId() == com.ralvavan.dp.bookmarks.R.id.toggleNote) {
            _viewFlipper.showNext();
        } else {
            _viewFlipper.showPrevious();
        }
    }

    /**
     * The field is set before the task starts because the background step reads the field, while
     * the null check uses the argument.
     */
    public void setBookmarkIssue(final BookmarkIssue bookmarkIssue) {

        _bookmarkIssue = bookmarkIssue;

        // Create background thread to parse and update bookmarks

        new AsyncTask<Integer, Integer, Integer>() {

            // Filled on a background thread; the lists backing the adapters change on the UI
            // thread, right before notifyDataSetChanged.
            private final List<Bookmark> bookmarks = new ArrayList<Bookmark>();
            private final List<BookmarkNote> notes = new ArrayList<BookmarkNote>();

            @Override
            protected Integer doInBackground(Integer... params) {

                if (bookmarkIssue != null) {
                    bookmarks.addAll(_bookmarkIssue.getBookmarks());
                    notes.addAll(_bookmarkIssue.getBookmarkNotes());

                    Collections.sort(bookmarks);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                _bookmarkList.clear();
                _bookmarkNoteList.clear();
                _bookmarkList.addAll(bookmarks);
                _bookmarkNoteList.addAll(notes);
                _bookmarkAdapter.notifyDataSetChanged();
                _bookmarkNoteAdapter.notifyDataSetChanged();
                // Forcing visibility
                if (_bookmarkList.size() == 0) {
                    _bookmarksListView.setVisibility(View.INVISIBLE);
                } else {
                    _bookmarksListView.setVisibility(View.VISIBLE);
                }
                if (_bookmarkNoteList.size() == 0) {
                    _bookmarkNotesListView.setVisibility(View.INVISIBLE);
                } else {
                    _bookmarkNotesListView.setVisibility(View.VISIBLE);
                }

            }

        }.execute();
    }

    /**
     * The entry leaves the on-screen list at once, and the screen closes when that list becomes
     * empty. Anything that is not a Bookmark is treated as a BookmarkNote. The manager removal
     * then runs on a background thread and still runs after the screen has closed; a null item
     * changes nothing.
     */
    private void removeBookmark(final Object bkItem) {
        if (bkItem != null) {
            if (bkItem instanceof Bookmark) {
                _bookmarkList.remove(bkItem);

                _bookmarkAdapter.notifyDataSetInvalidated();
                if (_bookmarkList.size() == 0) {
                    this.finish();
                }
            } else {
                _bookmarkNoteList.remove(bkItem);
                _bookmarkNoteAdapter.notifyDataSetInvalidated();
                if (_bookmarkNoteList.size() == 0) {
                    this.finish();
                }
            }
        }

        new AsyncTask<Integer, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Integer... params) {
                if (bkItem != null) {

                    if (bkItem instanceof Bookmark) {
                        _bkManager.remove((Bookmark) bkItem);
                    } else {
                        _bkManager.remove((BookmarkNote) bkItem);
                    }
                }
                return null;
            }

        }.execute();
    }

    /**
     * Finishes the screen, so the closing transition in finish applies here as well.
     */
    public void close(View v) {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity, so going back also passes through the
        // overridden finish.
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();

        // Passing 0 gives the screen shown next no enter animation, while this one leaves with the
        // slide animation; tapping an entry, emptying a list, close and back all end here.
        overridePendingTransition(0, com.ralvavan.dp.bookmarks.R.anim.slide_right_to_left);
    }
}
