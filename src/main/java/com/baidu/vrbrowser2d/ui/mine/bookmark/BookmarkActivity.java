/*
 * Lists saved bookmarks and lets the user open or delete them. onCreate creates a
 * BookmarkPresenter, attaches this screen and asks it to load; the presenter answers through
 * showBookmarks, which builds the BookmarkAdapter. The right app-bar button toggles editMode,
 * which shows per-row check boxes and the delete bar. The select-all box, the row check boxes and
 * the delete button all work on one list of selection flags inside the adapter, and deleteSelected
 * asks the presenter to remove each checked bookmark.
 */
package com.baidu.vrbrowser2d.ui.mine.bookmark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.greendao.BookMarkInfo;
import com.baidu.vrbrowser.report.events.BookmarkStatisticEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.SimpleAppBarFragment;
import com.baidu.vrbrowser2d.ui.video.VideoContract;
import com.baidu.vrbrowser2d.ui.video.VideoPresenter;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BookmarkActivity extends SimpleAppBarFragment implements View.OnClickListener, BookmarkContract.View {
    private static final String TAG = "BookmarkActivity";

    private BookmarkContract.Presenter presenter;
    /**
     * Records where the screen was opened from, read from the bookmarksource extra with 1 when the
     * extra is absent; a value of 1 makes opening a bookmark also finish this screen.
     */
    private int bookmarkSource;

    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((BookmarkContract.Presenter) presenter);
    }

    private ListView listView = null;
    private CheckBox selectAllCheckBox = null;
    private Button deleteButton = null;
    private TextView selectAllText = null;
    private BookmarkActivity.BookmarkAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);

        bookmarkSource = getIntent().getIntExtra("bookmarksource", 1);

        listView = (ListView) findViewById(R.id.bookmark_list_view);
        selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_bookmark);
        deleteButton = (Button) findViewById(R.id.bookmark_delete_btn);
        selectAllText = (TextView) findViewById(R.id.select_all_bookmark_text_view);
        setRightButtonText("编辑");

        // The presenter must be attached before loadBookmarks, because loading reaches the view
        // only through the attached reference. Loading calls showBookmarks directly, so the
        // adapter exists before the listeners below can fire.
        presenter = new BookmarkPresenter();
        presenter.attachView(this);
        presenter.loadBookmarks();

        setClickListeners();

        // Reports that the bookmark list was shown, tagged with the source it was opened from.
        EventBus.getDefault().post(new BookmarkStatisticEvent.BookmarkDisplayEvent(bookmarkSource, 1));
    }

    @Override
    protected void onDestroy() {
        // Detaches any list view from the shared VideoPresenter; the cast fixes which
        // attachListView overload receives the null.
        VideoPresenter.getInstance().attachListView((VideoContract.VideoListView) null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // adapter stays null until showBookmarks has run. Passing editMode keeps the delete bar in
        // step with the mode; outside edit mode it hides the bar and clears every selection.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateViewVisibility(!adapter.getBookmarks().isEmpty(), editMode);
        }
    }

    /**
     * True while the list is in edit mode. convert shows row check boxes only then, and tapping a
     * row opens a bookmark only while this is false.
     */
    private boolean editMode = false;

    @Override
    protected void onRightButtonClicked() {
        // Each press flips the mode. Entering it shows the delete bar with the delete button
        // disabled until something is checked; leaving it hides the bar and clears every
        // selection.
        editMode = !editMode;
        if (editMode) {
            setRightButtonText("完成");
            showDeleteLayout(true);
        } else {
            setRightButtonText("编辑");
            showDeleteLayout(false);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_bookmark_activity;
    }


    @Override
    public void showBookmarks(List data) {
        // Each call builds a fresh adapter with every row unchecked and hides the delete bar; an
        // empty list shows the no-bookmark tip instead of the list.
        adapter = new BookmarkAdapter(this, data, R.layout.mine_bookmark_list_item);
        listView.setAdapter(adapter);
        updateViewVisibility(!data.isEmpty(), false);
    }

    private void setClickListeners() {
        findViewById(R.id.select_all_bookmark).setOnClickListener(this);
        findViewById(R.id.bookmark_delete_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The check box has already toggled when the click arrives, so its new state decides
        // whether every row is selected or cleared, and the delete button follows that state.
        if (v.getId() == R.id.select_all_bookmark) {
            if (selectAllCheckBox.isChecked()) {
                adapter.selectAll();
                deleteButton.setEnabled(true);
            } else {
                adapter.unselectAll();
                deleteButton.setEnabled(false);
            }
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.bookmark_delete_btn) {
            // The delete bar stays open after deleting; updateViewVisibility swaps in the empty
            // tip if the adapter's list is now empty.
            adapter.deleteSelected(listView);
            adapter.notifyDataSetChanged();
            updateViewVisibility(!adapter.getBookmarks().isEmpty(), true);
        }
    }

    /**
     * Called only from the edit toggle. Hiding the bar also unticks select-all and clears every
     * row flag, so nothing stays marked after leaving edit mode.
     */
    private void showDeleteLayout(boolean bShow) {
        LinearLayout deleteLayout = (LinearLayout) findViewById(R.id.bookmark_delete_layout);
        if (deleteLayout != null) {
            if (bShow) {
                deleteLayout.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(false);
            } else {
                deleteLayout.setVisibility(View.GONE);
                selectAllCheckBox.setChecked(false);
                adapter.unselectAll();
            }
        }
    }

    public void bindPresenter(BookmarkContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * bShowList chooses between the list and the no-bookmark tip, and the right button is shown
     * only with a non-empty list. Hiding the delete bar also clears every selection.
     */
    private void updateViewVisibility(boolean bShowList, boolean bShowDeleteLayout) {
        LinearLayout listViewLayout = (LinearLayout) findViewById(R.id.list_view_layout);
        if (listViewLayout != null) {
            listViewLayout.setVisibility(bShowList ? View.VISIBLE : View.GONE);
        }

        View textViewNoCachedVideo = findViewById(R.id.no_bookmark_tips);
        if (textViewNoCachedVideo != null) {
            textViewNoCachedVideo.setVisibility(bShowList ? View.GONE : View.VISIBLE);

            showRightButton(bShowList);
        }
        LinearLayout deleteLayout = (LinearLayout) findViewById(R.id.bookmark_delete_layout);
        if (deleteLayout != null) {
            if (bShowDeleteLayout) {
                deleteLayout.setVisibility(View.VISIBLE);
            } else {
                deleteLayout.setVisibility(View.GONE);
                selectAllCheckBox.setChecked(false);
                adapter.unselectAll();
                deleteButton.setEnabled(false);
            }
        }

        // This last step overrides the enabled states set above: with a list, select-all, its
        // label and the delete button are all enabled, and without one all three are disabled.
        if (!bShowList) {
            selectAllCheckBox.setEnabled(false);
            deleteButton.setEnabled(false);
            selectAllText.setEnabled(false);
        } else {
            selectAllCheckBox.setEnabled(true);
            deleteButton.setEnabled(true);
            selectAllText.setEnabled(true);
        }
    }

    /**
     * Binds bookmarks to rows and keeps checkedStates, one flag per row at the same index as its
     * bookmark, as the only record of which rows are selected.
     */
    public class BookmarkAdapter extends CommonAdapter<BookMarkInfo> {

        private final List<BookMarkInfo> bookmarks;
        private List<Boolean> checkedStates = null;

        BookmarkAdapter(Context context, List<BookMarkInfo> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);

            bookmarks = mDatas;

            if (checkedStates == null) {
                checkedStates = new ArrayList<>();
            }

            // A null list leaves checkedStates empty, so the select and delete loops do nothing.
            if (bookmarks != null) {
                for (int i = 0; i < bookmarks.size(); i++) {
                    checkedStates.add(i, false);
                }
            }
        }

        public List<BookMarkInfo> getBookmarks() {
            return bookmarks;
        }

        public void selectAll() {
            for (int i = 0; i < checkedStates.size(); i++) {
                String formatLog = String.format("set check box value in [SelectAllItem], val = %s, position = %d", Boolean.toString(true), i);
                Logger.debug(TAG, formatLog);
                checkedStates.set(i, true);
            }

            notifyDataSetChanged();
        }

        public void unselectAll() {
            for (int i = 0; i < checkedStates.size(); i++) {
                String formatLog = String.format("set check box value in [UnselectAllItem], val = %s, position = %d", Boolean.toString(false), i);
                Logger.debug(TAG, formatLog);
                checkedStates.set(i, false);
            }

            notifyDataSetChanged();
        }

        @Override
        public void convert(ViewHolder holder, final BookMarkInfo item) {
            // The row position is captured for the click listeners below, which read and write the
            // flag at this index.
            final int position = holder.getPosition();
            final View itemView = holder.getView(R.id.bookmark_item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Outside edit mode a tap opens the bookmark's URI in WebViewActivity with a
                    // page source of 2; in edit mode the tap does nothing.
                    if (BookmarkActivity.this.editMode == false) {

                        Intent intent = new Intent(BookmarkActivity.this, WebViewActivity.class);
                        intent.putExtra("viewUrl", item.getUri());
                        intent.putExtra("webpagesource", 2);
                        BookmarkActivity.this.startActivity(intent);

                        // A bookmarksource of 1, which is also the default, closes this screen
                        // after the page is opened.
                        if (BookmarkActivity.this.bookmarkSource == 1) {
                            BookmarkActivity.this.finish();
                        }
                    }
                }
            });

            final CheckBox checkBox = (CheckBox) holder.getView(R.id.bookmark_check_box);
            // A position outside checkedStates is only logged, and the check box keeps whatever
            // state it had.
            if (checkedStates.size() > position && position >= 0) {
                String formatLog = String.format("get check box value in [holdItem], val = %s, position = %d", Boolean.toString(checkedStates.get(position)), position);
                Logger.debug(TAG, formatLog);
                checkBox.setChecked(checkedStates.get(position));
            } else {
                Logger.debug(TAG, "invalid position value.");
            }
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String formatLog = String.format("set check box value in [onClick], val = %s, position = %d", Boolean.toString((checkBox.isChecked())), position);
                    Logger.debug(TAG, formatLog);

                    try {
                        // A position outside the flags ends the click without touching the
                        // select-all box or the delete button.
                        if (checkedStates.size() <= position || position < 0) {
                            return;
                        }
                        checkedStates.set(position, checkBox.isChecked());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Any checked row enables deletion; deletion is disabled again below only when
                    // no row remains checked.
                    if (checkBox.isChecked()) {
                        deleteButton.setEnabled(true);
                    }

                    boolean bCBChecked = selectAllCheckBox.isChecked();
                    boolean bAllItemSelected = true;
                    for (int i = 0; i < checkedStates.size(); i++) {
                        if (!checkedStates.get(i)) {
                            bAllItemSelected = false;
                            break;
                        }
                    }
                    Logger.debug(TAG, String.format("current bCBSelected is %d, bAllItemSelected is %d", bCBChecked ? 1 : 0, bAllItemSelected ? 1 : 0));

                    // Keeps select-all in step with the rows. With flags [true, true, false],
                    // checking the third row makes every flag true and ticks select-all; clearing
                    // any row after that unticks it.
                    if (bCBChecked) {
                        if (!bAllItemSelected) {
                            selectAllCheckBox.setChecked(false);
                        }
                    } else {
                        if (bAllItemSelected) {
                            selectAllCheckBox.setChecked(true);
                        }
                    }

                    boolean bAllItemUnSelected = true;
                    for (int i = 0; i < checkedStates.size(); i++) {
                        if (checkedStates.get(i)) {
                            bAllItemUnSelected = false;
                            break;
                        }
                    }
                    if (bAllItemUnSelected) {
                        deleteButton.setEnabled(false);
                    }
                }
            });

            TextView tvName = (TextView) holder.getView(R.id.bookmark_name);
            tvName.setText(item.getName());

            TextView url = (TextView) holder.getView(R.id.bookmark_url);
            url.setText(item.getUri());

            // Check boxes are visible only in edit mode, so each redraw after an edit toggle shows
            // or hides them.
            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        public void deleteSelected(ListView listView) {
            // Walks from the last index down so that removing a flag never shifts one not yet
            // visited. Flags [true, true, false] end as [false], whereas a forward walk would
            // remove index 0, shift the second true into that index and skip it.
            for (int i = checkedStates.size() - 1; i >= 0; i--) {
                if (checkedStates.get(i)) {
                    // Each checked bookmark is looked up by its row index and removed through the
                    // presenter by its id.
                    BookMarkInfo bookmarkInfo = (BookMarkInfo) getItem(i);
                    if (bookmarkInfo != null) {
                        presenter.removeBookmark(bookmarkInfo.getId().longValue());
                    }
                    checkedStates.remove(i);
                }
            }
        }
    }
}
