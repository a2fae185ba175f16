/*
 * Shows the saved calculation history, loaded from the Sugar ORM HistoryRow table newest first, as
 * a grid split into date groups. onCreate gives each row a label based on how far its timestamp
 * lies from today's midnight, inserts a label row wherever that label changes, and hands the mixed
 * list to HistoryAdapter, which picks a layout by whether a row has a variable symbol. Tapping a
 * row that has stored equation variables decodes them from JSON with Gson and opens
 * SolutionActivity in that row's color. A menu action, once confirmed, hides the list and deletes
 * every stored row on a background thread.
 */
package xyz.oblafen.phywiz.calc;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.gson.reflect.TypeToken;
import com.orm.SugarRecord;

import java.lang.reflect.Type;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import listeners.ScrollTracker;
import xyz.oblafen.phywiz.calc.handlers.IconFactory;
import xyz.oblafen.phywiz.calc.physics.EquationVariable;
import xyz.oblafen.phywiz.calc.rows.HistoryRow;

public class HistoryActivity extends BaseActivity {
    /**
     * Runs the base back handling first, then plays the closing transition with
     * animateTransition(false), the counterpart of the true call made when a row opens the
     * solution screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animateTransition(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityHistory);

        // Get screen size
        final int screenSize[] = getScreenSize();

        // Get the toolbar of the view
        Toolbar toolbar = findViewById(IdRes.toolbarId);

        // Get the recyclerview of the view
        final RecyclerView historyRecyclerView = findViewById(IdRes.historyListId);

        // Set the toolbar as the support action bar
        setSupportActionBar(toolbar);
        // The toolbar was installed on the line before, so the action bar exists here; the up
        // arrow ends in onOptionsItemSelected, where any item other than 0 goes back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set the colors properly to match the theme
        applyStatusBarStyle();

        // Get all history rows sorted with the latest first
        List<HistoryRow> historyRows = SugarRecord.listAll(HistoryRow.class, "time DESC");

        // With no rows the toolbar shows the empty message and setup stops, so the list gets no
        // adapter, layout manager or tap listener and the analytics event is not sent; the later
        // code can therefore assume dates has at least one entry.
        if (historyRows.isEmpty()) {
            toolbar.setTitle(StringIds.historyEmpty);
            return;
        }

        handler.logSelectContent("open_page", "history");

        // Calendar and value generation logic
        Calendar calendar = Calendar.getInstance();
        // The current instant is kept before the fields are zeroed, because the weeks-ago count
        // below measures from now while every other threshold measures from a midnight.
        long currentTimeMillis = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Time values for calculating groups
        final long todayMillis = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        final long yesterdayMillis = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, -5);
        final long thisWeekMillis = calendar.getTimeInMillis();
        // DAY_OF_MONTH is set to 1 on the calendar still holding the six-day mark, so the month
        // window starts from that mark's month, not from today's.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1);
        final long thisMonthMillis = calendar.getTimeInMillis();
        // The calendar is reset to today's midnight so the year threshold is January 1 of the
        // current year; in January the month threshold can lie before it, and then the month
        // branch still wins because the checks run in order.
        calendar.setTimeInMillis(todayMillis);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        final long thisYearMillis = calendar.getTimeInMillis();

        // Fetch weekdays and months
        String[] weekdays = new DateFormatSymbols().getWeekdays();
        // getWeekdays is indexed by Calendar.DAY_OF_WEEK values, which start at 1 with index 0
        // left empty, and getMonths is indexed from 0 like Calendar.MONTH, so both arrays can be
        // indexed straight from the calendar fields.
        String[] months = new DateFormatSymbols().getMonths();

        String[] dates = new String[historyRows.size()];

        for (int i = 0; i < historyRows.size(); ++i) {
            long time = historyRows.get(i).getTime();

            // Comparisons are strict, so a row stamped exactly at a threshold falls into the next
            // older group; the first branch that matches decides the label.
            if (time > todayMillis) {
                dates[i] = getString(StringIds.headerToday);
            } else if (time > yesterdayMillis) {
                dates[i] = getString(StringIds.headerYesterday);
            } else if (time > thisWeekMillis) {
                calendar.setTimeInMillis(time);
                // Only rows from two to six days before today reach this branch, so each weekday
                // name appears once at most in the list.
                dates[i] = weekdays[calendar.get(Calendar.DAY_OF_WEEK)];
            } else if (time > thisMonthMillis) {
                // Counts whole seven-day spans between now and the row. Example: now is day 10 at
                // 15:00 and the row is from day 3 at 20:00, so 6 days 19 hours gives 0 and is
                // raised to 1; a row 15 days old gives 2 and the plural string.
                long weeks = (currentTimeMillis - time) / TimeUnit.DAYS.toMillis(7);

                if (weeks == 0) {
                    ++weeks;
                }

                // The number and the string resource are joined with no separator, so any spacing
                // comes from the resource text.
                dates[i] = String.format("%1$s%2$s", weeks, getString(weeks > 1
                        ? StringIds.headerWeeksAgo : StringIds.headerWeekAgo));
            } else if (time > thisYearMillis) {
                calendar.setTimeInMillis(time);
                // Rows from earlier in this year before the month window show only the month name.
                dates[i] = months[calendar.get(Calendar.MONTH)];
            } else {
                calendar.setTimeInMillis(time);
                // Older rows get the month name plus the year modulo 100, so a year ending in 19
                // shows 19, and one ending in 05 shows just 5.
                dates[i] = months[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR)
                        % 100;
            }
        }

        // Start from the date of the last item
        String prevDate = dates[dates.length - 1];

        // Insert a group label wherever the date changes
        for (int i = dates.length - 1; i >= 0; --i) {
            // Walks from the oldest row upwards and inserts the previous label at i + 1 when it
            // changes. Inserting above i never shifts rows 0..i, so they still line up with dates.
            // Example: labels Today, Today, Yesterday: at i = 1 a Yesterday label goes in at index
            // 2, giving r0, r1, Yesterday, r2; the line below then adds Today at the front.
            if (!prevDate.equals(dates[i])) {
                historyRows.add(i + 1, new HistoryRow(prevDate));
                prevDate = dates[i];
            }
        }

        // Add a group label to the beginning of the list
        historyRows.add(0, new HistoryRow(dates[0]));

        // Fixed size for the recyclerview
        historyRecyclerView.setHasFixedSize(true);

        // The adapter and the tap listener share this same list, so a tapped position indexes the
        // same row, label rows included.
        final HistoryAdapter adapter = new HistoryAdapter(historyRows);
        historyRecyclerView.setAdapter(adapter);

        // Narrow screens get one column; from 560 dp up, the width is divided by 280 dp with
        // integer division. Example: 1800 px at a density of 3 is at least 1680, so cols = 1800 /
        // 840 = 2.
        int cols = 1;

        if (screenSize[0] >= 560 * density) {
            cols = screenSize[0] / (280 * density);
        }

        final GridLayoutManager layoutManager = new GridLayoutManager(this, cols);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Adjust span count for headers to full span count
                return adapter.getItemViewType(position) != HistoryRow.Type.HEADER ? 1 : layoutManager.getSpanCount();
            }
        });
        historyRecyclerView.setLayoutManager(layoutManager);

        historyRecyclerView.addOnItemTouchListener(new ScrollTracker(this, new ScrollTracker.ScrollListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Label rows, and any row without stored variables, ignore taps.
                if (historyRows.get(position).getEquationVariables() == null) {
                    return;
                }

                // Show solution for a function previously solved for
                Type type = new TypeToken<List<EquationVariable>>() {}.getType();
                List<EquationVariable> equationVariables = preferences.getGson()
                        .fromJson(historyRows.get(position).getEquationVariables(), type);
                Intent intent = SolutionActivity.createIntent(HistoryActivity.this,
                        equationVariables);
                intent.putExtra("isFromHistory", true);
                // The row's stored color is passed along for the next screen's styling, then the
                // opening transition plays.
                startActivityWithColor(intent, historyRows.get(position).getColor());
                animateTransition(true);
            }
        }));
    }

    /**
     * Adds a single menu item with id 0, the id onOptionsItemSelected checks for the clear action;
     * the icon is tinted with the theme's icon color before it is attached.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Get the delete all button drawable from resources
        VectorDrawableCompat deleteIcon = VectorDrawableCompat.create(
                getResources(), DrawableRes.icDeleteAll, null);

        // Tint the icon
        deleteIcon.setTintList(ColorStateList.valueOf(ContextCompat.getColor(
                this, ColorRes.iconTint)));

        // Add item to menu with the delete all icon and label
        menu.add(0, 0, 0, StringIds.clearHistory)
                .setIcon(deleteIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle the button press on the clear history button
        if (item.getItemId() == 0) {
            // Show alert dialog to confirm deletion
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(StringIds.clearHistoryTitle)
                    .setMessage(StringIds.clearHistoryMessage)
                    .setPositiveButton(StringIds.clearHistoryConfirm, new DialogInterface.OnClickListener() {
                        // The list is hidden at once instead of emptying the adapter; the rows
                        // stay in memory, and the snackbar shows before the background deletion
                        // has finished.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Get coordinator layout for snackbar and hide the history list
                            final CoordinatorLayout coordinatorLayout =
                                    findViewById(IdRes.coordinatorId);
                            findViewById(IdRes.historyListId).setVisibility(View.GONE);

                            // Show a snackbar
                            com.google.android.material.snackbar.Snackbar.make(
                                    coordinatorLayout, StringIds.historyCleared,
                                    com.google.android.material.snackbar.Snackbar.LENGTH_LONG
                            ).show();

                            // Delete all history items in a different thread
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs off the UI thread and nothing waits for it, so the
                                    // screen never learns when the table is actually empty.
                                    SugarRecord.deleteAll(HistoryRow.class);
                                }
                            }).start();
                        }
                    })
                    .setNegativeButton(StringIds.clearHistoryCancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismiss the dialog
                            dialog.dismiss();
                        }
                    }).create();
            // AlertDialog creates its buttons only when shown, so the cancel button is fetched and
            // recolored after show(); the null check covers a button that was not created.
            alertDialog.show();

            TextView cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            if (cancelButton != null) {
                cancelButton.setTextColor(ContextCompat.getColor(this, ColorRes.dialogButtonText));
            }

            return true;
        }

        // Navigate back for any other item
        onBackPressed();
        return true;
    }

    /**
     * Adapter over the mixed list of history and label rows. createdAt is taken once at
     * construction and used as "now" for every relative time, so labels do not advance while the
     * screen stays open.
     */
    public class HistoryAdapter extends RecyclerView.Adapter {
        private final List rows;
        private final long createdAt;

        public HistoryAdapter(List rows) {
            this.rows = rows;
            this.createdAt = System.currentTimeMillis();
        }

        @Override
        public int getItemViewType(int position) {
            // Get the row of the given position
            HistoryRow historyRow = (HistoryRow) rows.get(position);

            // A row with no variable symbol is treated as a group label; everything else is a
            // normal history row.
            return historyRow.getVariableSymbol() != null ? HistoryRow.Type.NORMAL : HistoryRow.Type.HEADER;
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view from the given layout
            View view;

            // The view type chosen in getItemViewType picks between the row layout and the label
            // layout.
            if (viewType != HistoryRow.Type.HEADER) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(LayoutRes.itemHistoryRow, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(LayoutRes.itemHistoryHeader, parent, false);
            }

            // Both layouts are wrapped in HistoryViewHolder; label binding ignores its fields and
            // uses itemView directly.
            return new HistoryViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Get the row from the given position in the rows list
            HistoryRow historyRow = (HistoryRow) rows.get(position);

            // For label rows the layout root itself is cast to TextView, so the label layout's
            // root must be a TextView or the cast fails.
            if (holder.getItemViewType() == HistoryRow.Type.HEADER) {
                ((TextView) holder.itemView).setText(historyRow.getTitle());
                return;
            }

            // Bind the data to the correct views
            HistoryViewHolder viewHolder = (HistoryViewHolder) holder;

            // The symbol and value are rendered through Html.fromHtml, so they are treated as HTML
            // markup, not plain text.
            viewHolder.symbolView.setText(Html.fromHtml(historyRow.getVariableSymbol()));
            viewHolder.symbolView.setTextColor(historyRow.getColor());
            // The symbol gets a rounded, stroked background in the row's color; the 1.5 stroke
            // width is scaled by density into pixels.
            viewHolder.symbolView.setBackground(IconFactory.createViewRoundRectWithStroke(viewHolder.symbolView,
                    historyRow.getColor(), true, 1.5f * density));

            viewHolder.titleView.setText(historyRow.getTitle());
            viewHolder.valueView.setText(Html.fromHtml(String.format("= %1$s",
                    historyRow.getVariableValue())));

            // Find the time representation for the history item to be displayed
            final long timeDiff = createdAt - historyRow.getTime();
            String timeString;

            // Each bucket truncates to whole units. Examples: 90 minutes shows 1 hour; 10 days
            // gives 10 / 7 = 1 week; 59 days gives 8 weeks; 100 days gives 100 / 30 = 3 months;
            // 400 days gives 1 year.
            if (timeDiff < TimeUnit.MINUTES.toMillis(1L)) {
                timeString = getString(StringIds.timeJustNow);
            } else {
                long time;
                String timeComponent;

                if (timeDiff < TimeUnit.HOURS.toMillis(1L)) {
                    time = TimeUnit.MILLISECONDS.toMinutes(timeDiff);
                    timeComponent = getString(StringIds.timeMinutes);
                } else if (timeDiff < TimeUnit.DAYS.toMillis(1L)) {
                    time = TimeUnit.MILLISECONDS.toHours(timeDiff);
                    timeComponent = getString(StringIds.timeHours);
                } else if (timeDiff < TimeUnit.DAYS.toMillis(7L)) {
                    time = TimeUnit.MILLISECONDS.toDays(timeDiff);
                    timeComponent = getString(StringIds.timeDays);
                } else if (timeDiff < TimeUnit.DAYS.toMillis(60L)) {
                    time = TimeUnit.MILLISECONDS.toDays(timeDiff) / 7;
                    timeComponent = getString(StringIds.timeWeeks);
                } else if (timeDiff < TimeUnit.DAYS.toMillis(365L)) {
                    time = TimeUnit.MILLISECONDS.toDays(timeDiff) / 30;
                    timeComponent = getString(StringIds.timeMonths);
                } else {
                    time = TimeUnit.MILLISECONDS.toDays(timeDiff) / 365;
                    timeComponent = getString(StringIds.timeYears);
                }

                // Number and unit are joined with a space; the same unit string is used for 1 and
                // for larger counts.
                timeString = time + " " + timeComponent;
            }

            viewHolder.timeView.setText(timeString);
        }

        /**
         * Holds the four text views of a history row, looked up once when the holder is created.
         */
        public class HistoryViewHolder extends RecyclerView.ViewHolder {
            final TextView symbolView;
            final TextView titleView;
            final TextView valueView;
            final TextView timeView;

            public HistoryViewHolder(View itemView) {
                super(itemView);

                // Store views to be updated
                symbolView = itemView.findViewById(IdRes.rowSymbolId);
                titleView = itemView.findViewById(IdRes.rowTitleId);
                valueView = itemView.findViewById(IdRes.rowValueId);
                timeView = itemView.findViewById(IdRes.rowTimeId);
            }
        }
    }
}
