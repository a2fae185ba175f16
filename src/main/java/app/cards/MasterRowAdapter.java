package app.cards;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import xyz.oblafen.phywiz.calc.BaseActivity;
import xyz.oblafen.phywiz.calc.CalculatorActivity;
import xyz.oblafen.phywiz.calc.R;
import xyz.oblafen.phywiz.calc.handlers.IconFactory;
import xyz.oblafen.phywiz.calc.physics.Topic;
import xyz.oblafen.phywiz.calc.rows.MasterRow;

/**
 * Renders every MasterRow type: headers, buttons, list rows and cards. Taps on list rows and
 * cards reach the host through its ScrollTracker; a topic row opens its calculator here, and the
 * onboarding cards' buttons run the row's listeners.
 */
public class MasterRowAdapter extends RecyclerView.Adapter<MasterRowAdapter.RowHolder> {
    private final BaseActivity activity;
    private ArrayList<MasterRow> items = new ArrayList<>();
    private boolean animateEntries;
    private int cardMargin;

    public MasterRowAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The live list: removing from it must be followed by the matching notify call.
     */
    public ArrayList<MasterRow> getItems() {
        return items;
    }

    /**
     * Copies the rows, so the caller may keep changing its own list.
     */
    public void replaceItems(List<MasterRow> rows) {
        items = new ArrayList<>(rows);
    }

    public void setAnimateEntries(boolean animateEntries) {
        this.animateEntries = animateEntries;
    }

    /**
     * Side margin in pixels for the cards that span the whole width.
     */
    public void setCardMargin(int cardMargin) {
        this.cardMargin = cardMargin;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case MasterRow.Type.HEADER:
                layout = R.layout.item_master_header;
                break;
            case MasterRow.Type.BUTTON:
                layout = R.layout.item_master_button;
                break;
            case MasterRow.Type.EQUATION:
            case MasterRow.Type.VARIABLE:
            case MasterRow.Type.SEARCH_HISTORY:
            case MasterRow.Type.TOPIC:
                layout = R.layout.item_master_row;
                break;
            default:
                layout = R.layout.item_master_card;
        }
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final MasterRow row = items.get(position);
        final int type = row.getType();
        int color = row.getColor() == Integer.MIN_VALUE || row.getColor() == 0
                ? activity.getPrimaryColor() : row.getColor();

        holder.title.setText(row.getTitle() == null ? null : Html.fromHtml(row.getTitle()));
        if (holder.subtitle != null) {
            holder.subtitle.setText(row.getDescription() == null ? null : Html.fromHtml(row.getDescription()));
            holder.subtitle.setVisibility(row.getDescription() == null ? View.GONE : View.VISIBLE);
        }

        if (holder.iconText != null) {
            holder.iconText.setVisibility(row.getIconText() == null ? View.GONE : View.VISIBLE);
            if (row.getIconText() != null) {
                holder.iconText.setText(Html.fromHtml(row.getIconText()));
                holder.iconText.setBackground(IconFactory.createRoundRectForView(holder.iconText, color));
            }
        }

        if (type == MasterRow.Type.HEADER && row.getColor() != Integer.MIN_VALUE) {
            holder.title.setTextColor(row.getColor());
        } else if (type == MasterRow.Type.BUTTON) {
            holder.title.setTextColor(color);
        }

        holder.itemView.setOnClickListener(type == MasterRow.Type.TOPIC ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCalculator(row, view);
            }
        } : null);
        holder.itemView.setClickable(row.isClickable() || type == MasterRow.Type.TOPIC);

        if (holder.icon != null) {
            bindCard(holder, row, position, color);
        }

        if (type == MasterRow.Type.CARD_SOLUTION || type == MasterRow.Type.CARD_CALCULATOR
                || type == MasterRow.Type.HEADER || row.isOnboardingCard()) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            params.leftMargin = cardMargin + (type == MasterRow.Type.HEADER ? 0 : 8 * activity.density);
            params.rightMargin = params.leftMargin;
        }

        if (animateEntries) {
            BaseActivity.fadeAlphaDelayed(holder.itemView, 0,
                    type == MasterRow.Type.CARD_PRACTICE_LOCKED ? 0.6f : 1, Math.min(position, 8) * 50);
        }
    }

    private void bindCard(RowHolder holder, MasterRow row, int position, int color) {
        holder.itemView.setBackgroundColor(color);
        holder.itemView.setAlpha(row.getType() == MasterRow.Type.CARD_PRACTICE_LOCKED ? 0.6f : 1f);
        holder.icon.setImageResource(row.getIconId());

        boolean practice = row.getType() == MasterRow.Type.CARD_PRACTICE
                || row.getType() == MasterRow.Type.CARD_PRACTICE_LOCKED;
        ViewCompat.setTransitionName(holder.itemView, practice ? "card_practice_" + position : null);
        ViewCompat.setTransitionName(holder.icon, practice ? "card_practice_" + position + "_icon" : null);

        // A two-button card keeps both labels in its icon text, e.g. "Try example, No".
        String[] labels = row.getIconText() == null ? new String[0] : row.getIconText().split(", ", 2);
        bindButton(holder.positive, row.isOnboardingCard() && labels.length > 0 ? labels[0] : null,
                row.getPositiveClickListener());
        bindButton(holder.negative, row.getType() == MasterRow.Type.CARD_TWO_BUTTON && labels.length > 1
                ? labels[1] : null, row.getNegativeClickListener());
    }

    private static void bindButton(TextView button, String label, View.OnClickListener listener) {
        button.setVisibility(label == null ? View.GONE : View.VISIBLE);
        button.setText(label);
        button.setOnClickListener(listener);
    }

    /**
     * Opens the calculator with the topic's variables, as the launcher shortcut does, and records
     * the topic as recently used.
     */
    private void openCalculator(MasterRow row, View view) {
        Topic topic = (Topic) row.getSugarRecord();
        activity.preferences.addLongToHistory("recently_used_id", topic.getId());

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                Pair.create(view.findViewById(R.id.rowTitleTextView), "shared_element_1"));
        activity.startActivityWithColorAndOptions(
                CalculatorActivity.newIntent(activity, topic.getVariables(), null, topic, null),
                row.getColor(), options.toBundle());
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final TextView iconText;
        final ImageView icon;
        final TextView positive;
        final TextView negative;

        RowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.rowTitleTextView);
            subtitle = itemView.findViewById(R.id.rowSubtitleTextView);
            iconText = itemView.findViewById(R.id.rowIconTextView);
            icon = itemView.findViewById(R.id.rowIconImageView);
            positive = itemView.findViewById(R.id.rowPositiveButton);
            negative = itemView.findViewById(R.id.rowNegativeButton);
        }
    }
}
