/*
 * Lets the user type a value for one Variable received in the activeVariable extra, through keypad
 * buttons routed via onButtonClick into a NumberEntry, with an optional constant picked from a
 * side drawer. Each key press changes inputHandler and then updateValueDisplay redraws the value
 * line, plus a product line while a constant is applied. SAVE stores the value in the variable and
 * returns it as the activity result under the same extra key. The NumberEntry is saved in
 * onSaveInstanceState and restored in onCreate, and the resultCode extra (100, 101 or 102) decides
 * the chip content and whether the reveal animation runs.
 */
package xyz.oblafen.phywiz.calc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orm.SugarRecord;

import java.util.List;

import listeners.ScrollTracker;
import xyz.oblafen.phywiz.calc.handlers.IconFactory;
import xyz.oblafen.phywiz.calc.handlers.NumberEntry;
import xyz.oblafen.phywiz.calc.handlers.NumberFormatter;
import xyz.oblafen.phywiz.calc.physics.Constant;
import xyz.oblafen.phywiz.calc.physics.Variable;
import xyz.oblafen.phywiz.calc.views.SuggestedChip;

public class InsertValueActivity extends BaseActivity {
    /**
     * Holds the whole entry state; onCreate replaces it with the saved instance after a restore,
     * so it must be parcelable.
     */
    private NumberEntry inputHandler;
    private Variable variable;
    private TextView valueView;
    /**
     * Looked up lazily the first time constant mode is shown, so it stays null until then.
     */
    private TextView productView;
    private DrawerLayout drawerLayout;

    /**
     * Load the list of constants if the adapter has not been set yet.
     */
    private void initConstantList() {
        // Get the recycler view of the view
        RecyclerView constantListView = findViewById(IdRes.constantListId);

        // The adapter check makes this idempotent: it runs on every press of the constants key and
        // after a restore, but the table is queried and the list wired up only once.
        if (constantListView.getAdapter() == null) {
            final List constants = SugarRecord.listAll(Constant.class);

            // Fixed size for recyclerView
            constantListView.setHasFixedSize(true);

            // Use linear layout manager in recyclerView as a list
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            constantListView.setLayoutManager(layoutManager);
            constantListView.setAdapter(new ConstantAdapter(constants));
            constantListView.addOnItemTouchListener(new ScrollTracker(this,
                    new ScrollTracker.ScrollListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The tapped constant goes into the entry, the display is redrawn, then the
                    // drawer closes.
                    inputHandler.setConstant((Constant) constants.get(position));
                    updateValueDisplay();
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }
            }));
        }
    }

    /**
     * Update the value displays according to the current value.
     */
    private void updateValueDisplay() {
        // Without a constant, the value line shows the typed entry plus the unit, and any visible
        // product line is hidden.
        if (!inputHandler.isConstantMode()) {
            valueView.setText(Html.fromHtml(String.format("%1$s %2$s",
                    inputHandler.getFormattedValue(), variable.getFormattedUnit())));

            if (productView != null && productView.getVisibility() == View.VISIBLE) {
                productView.setVisibility(View.GONE);
            }
        } else {
            // Show the product line for the applied constant
            if (productView == null) {
                productView = findViewById(IdRes.timesSymbolId);
            }

            if (productView.getVisibility() != View.VISIBLE) {
                productView.setVisibility(View.VISIBLE);
            }

            // In constant mode the product line shows the constant's symbol times the typed value,
            // while the value line below shows the combined result from getValue.
            productView.setText(Html.fromHtml(String.format("%1$s &times; %2$s",
                    inputHandler.getSymbolHtml(), inputHandler.getFormattedValue())));

            // Formatting value display
            valueView.setText(Html.fromHtml(String.format("%1$s %2$s",
                    NumberFormatter.exponentToHtml(NumberFormatter.formatDouble(inputHandler.getValue())),
                    variable.getFormattedUnit())));
        }

        // getLayout is null before the first layout pass, so the first call from onCreate skips
        // the shrink test. Text size is read in pixels and divided by density to get dp: at 40 dp
        // and density 3, 120 / 3 = 40 exceeds 39, so ellipsized text drops to 28 dp; it grows back
        // to 40 dp only when the value returns to 0, such as after a reset.
        if (valueView.getLayout() != null && valueView.getLayout().getEllipsisCount(0) > 0
                && (valueView.getTextSize() / density) > 39) {
            // Text is cut off, use a smaller size
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        } else if (inputHandler.getValue() == 0 && (valueView.getTextSize() / density) < 30) {
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        }
    }

    @Override
    public void onBackPressed() {
        // An open constants drawer is closed first and the screen stays. With animations enabled,
        // the window background fades from the scrim color to transparent over 300 ms and, unless
        // resultCode is 102, the scrim shrinks away and the screen leaves only when that animation
        // ends; otherwise back runs at once.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else if (BaseActivity.isEnabled()) {
            final View scrim = findViewById(IdRes.scrimId);

            ObjectAnimator objectAnimator = ObjectAnimator.ofObject(
                    getWindow().getDecorView(),
                    "backgroundColor", new ArgbEvaluator(),
                    ContextCompat.getColor(this, ColorRes.scrimColor), 0);
            objectAnimator.setDuration(300);
            objectAnimator.start();

            if (BaseActivity.isEnabled() && getIntent().getIntExtra("resultCode", 0)
                    != 102) {
                ((TextView) findViewById(IdRes.chipId))
                        .setTextColor(Color.WHITE);
                Animator hideAnim = BaseActivity.circularHide(scrim);

                hideAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        scrim.setVisibility(View.INVISIBLE);

                        // Fall back to finishing the activity if going back fails
                        try {
                            // Back is delayed until the hide animation ends; if it throws,
                            // finish() is tried, and a failure there is ignored.
                            InsertValueActivity.super.onBackPressed();
                        } catch (Exception e) {
                            try {
                                InsertValueActivity.this.finish();
                            } catch (Exception e1) {
                                // Do nothing
                            }
                        }
                    }
                });
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
            animateTransition(false);
        }
    }

    @Override
    public void onButtonClick(View view) {
        super.onButtonClick(view);

        // Only TextView keys are handled, by their visible label; a label of digits goes to
        // appendDigit, and an empty label also matches the digit pattern.
        if (view instanceof TextView) {
            String label = ((TextView) view).getText().toString();

            if (label.matches("^\\d*$")) {
                // Handle number entries
                inputHandler.appendDigit(label);
            } else {
                switch (label) {
                    case ".":
                        // Handle the decimal point
                        inputHandler.addDecimalPoint();
                        break;
                    case "DEL":
                        // Handle delete entries
                        inputHandler.backspace();
                        break;
                    case "+/-":
                        inputHandler.toggleSign();
                        break;
                    // The exponent key switches the entry into exponent mode, so the digits typed
                    // after it go to the exponent.
                    case "10\u207f":
                        inputHandler.setExponentMode(true);
                        break;
                    case "SAVE":
                        String valueText;
                        // The save key is disabled at once so a second tap cannot save twice; only
                        // the error path enables it again.
                        view.setClickable(false);
                        double entryValue = inputHandler.getValue();

                        // Check if exceeding the bounds of double data type
                        if (entryValue > Double.MAX_VALUE || entryValue < -Double.MAX_VALUE) {
                            ((TextView) findViewById(IdRes.resultTitleId)).setText(
                                    String.format(getString(StringIds.valueOutOfRange),
                                    entryValue > Double.MAX_VALUE ? getString(StringIds.valueTooLarge)
                                            : getString(StringIds.valueTooSmall)));
                            ((TextView) view).setTextColor(ContextCompat.getColor(this, ColorRes.errorColor));
                            view.setClickable(true);
                            return;
                        }

                        // Store the complete value in the variable
                        variable.setValue(entryValue);

                        // The typed text is kept only without a constant; with a constant the
                        // saved value is a product, so the entered text is set to null.
                        if (!inputHandler.isConstantMode()) {
                            // Keep the entered text if no constant is applied
                            valueText = inputHandler.getRawString();

                            // Remove trailing decimal point before saving
                            if (valueText.endsWith(".")) {
                                // A trailing point is dropped, so 12. is saved as 12, and a point
                                // just before the exponent is removed, so 3.E5 becomes 3E5; other
                                // text is saved as typed.
                                variable.setUserEnteredValue(valueText.substring(
                                        0, valueText.length() - 1));
                            } else if (valueText.contains(".E")) {
                                variable.setUserEnteredValue(valueText.replace(".E", "E"));
                            } else {
                                variable.setUserEnteredValue(inputHandler.getRawString());
                            }
                        } else {
                            variable.setUserEnteredValue(null);
                        }

                        Bundle resultBundle = new Bundle();
                        resultBundle.putParcelable("activeVariable", variable);

                        Intent resultIntent = new Intent();
                        resultIntent.putExtras(resultBundle);

                        // The result is set before onBackPressed, which may end the screen only
                        // after the hide animation.
                        setResult(Activity.RESULT_OK, resultIntent);

                        onBackPressed();
                        animateTransition(false);
                        break;
                    case "\u03a3\u03a8\u03a9":
                        initConstantList();

                        // The drawer opens and unlocks after 300 ms; the early return skips the
                        // display update, since this key does not change the value.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawerLayout.openDrawer(Gravity.RIGHT);
                                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                            }
                        }, 300);

                        return;
                }
            }
        }

        // Update displays after performing suitable operations
        updateValueDisplay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityInsertValue);

        // Get the resources of the application
        final Resources resources = getResources();

        // Get the extra information from the parent activity
        Intent intent = getIntent();
        // Missing resultCode defaults to 0, which matches no case in the switch below.
        int resultCode = intent.getIntExtra("resultCode", 0);

        // Get screen size
        final int[] screenSize = getScreenSize();

        // Get active variable from the intent
        variable = intent.getParcelableExtra("activeVariable");
        inputHandler = new NumberEntry();

        // Use final value for scrim view to be used in Animator
        final View scrim = findViewById(IdRes.scrimId);

        // Get the suggested chip to the view
        final SuggestedChip chip = findViewById(IdRes.chipId);

        // Initialize value text view
        valueView = findViewById(IdRes.valueId);

        // Get drawer layout and lock it
        drawerLayout = findViewById(IdRes.drawerId);
        // The drawer stays locked closed until the constants key or a restore unlocks it, so it
        // cannot be swiped open first.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // In landscape with less than 480 dp of height, the content is laid out side by side with
        // equal weights, and the value line may wrap to three lines instead of being ellipsized.
        if (isLandscape() && screenSize[1] < 480 * density) {
            LinearLayout contentLayout = findViewById(IdRes.contentLayoutId);
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Adjust both sides equally so both layouts are the same size
            for (int i = 0; i < contentLayout.getChildCount(); ++i) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                        contentLayout.getChildAt(i).getLayoutParams();
                layoutParams.weight = 1;
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            }

            // Adjust text view to multi line and limit to 3 lines only
            valueView.setMaxLines(3);
            valueView.setSingleLine(false);
        }

        // Set the colors of views to the primary color
        loadPrimaryColor();

        scrim.setBackgroundColor(getPrimaryColor());
        // The chip background is tinted with the primary color using LIGHTEN blending.
        chip.getBackground().setColorFilter(getPrimaryColor(), PorterDuff.Mode.LIGHTEN);

        // Without animations there is no scrim reveal, so the window gets a solid background color
        // instead.
        if (!BaseActivity.isEnabled()) {
            getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, ColorRes.backgroundColor));
        }

        if (savedInstanceState != null) {
            // Restoring replaces the fresh NumberEntry with the saved one and rebuilds the
            // constant list, leaving the drawer usable.
            inputHandler = savedInstanceState.getParcelable("insertValueHandler");
            initConstantList();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        // Adjust layout if the window size is too small
        if (screenSize[0] < 300 * density || screenSize[1] < 400 * density) {
            ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            int margin = 24 * BaseActivity.getDensityUnit(resources);
            params.setMargins(margin, margin, margin, margin);

            findViewById(IdRes.contentLayoutId).setLayoutParams(params);
        }

        // Only a fresh launch not marked 102 reveals the scrim after 400 ms and sets up the shared
        // chip transition; restores and 102 launches show the scrim at once.
        if (savedInstanceState == null && resultCode != 102) {
            // Reveal the scrim with a circular reveal animation
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseActivity.circularShow(scrim);
                }
            }, 400);

            // Set shared element transition for the suggested chip
            Transition transition = TransitionInflater.from(this)
                    .inflateTransition(TransitionRes.sharedElement);

            getWindow().setSharedElementEnterTransition(transition);
            getWindow().setSharedElementExitTransition(transition);
        } else {
            // Make the scrim visible since no reveal animation
            scrim.setVisibility(View.VISIBLE);
        }

        // 100 puts the variable's name on the chip; 101 shows its symbol on a symbol-style chip
        // and, on a fresh launch, loads the variable's current value into the entry. Other codes
        // leave the chip alone.
        switch (resultCode) {
            case 100:
                // Show the variable name on the chip
                if (BaseActivity.isEnabled()) {
                    chip.setText(variable.getName());
                }
                break;
            case 101:
                // Show the variable symbol on the chip
                if (BaseActivity.isEnabled()) {
                    chip.setBackgroundResource(DrawableRes.chipSymbolBackground);
                    chip.getBackground().setColorFilter(getPrimaryColor(),
                            PorterDuff.Mode.LIGHTEN);
                    chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    chip.setText(variable.getSymbolHtml());
                }

                // Load the variable into the input handler, unless the typed entry was restored
                if (savedInstanceState == null) {
                    inputHandler.setFromVariable(variable);
                }
                break;
        }

        // Initial value display update
        updateValueDisplay();

        // Update result label
        ((TextView) findViewById(IdRes.resultTitleId)).setText(
                String.format("%1$s =", variable.getName()));

        // A long press clears the whole entry in one step and redraws the display.
        findViewById(IdRes.longPressViewId).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                inputHandler.reset();
                updateValueDisplay();

                return true;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key onCreate reads back, so a typed but unsaved value survives
        // recreation.
        outState.putParcelable("insertValueHandler", inputHandler);
    }

    /**
     * Lists the constants in the drawer. One ShapeDrawable built in the constructor is set as the
     * background of every symbol view this adapter creates.
     */
    public class ConstantAdapter extends RecyclerView.Adapter {
        private final List constants;
        private final ShapeDrawable background;

        public ConstantAdapter(List constants) {
            this.constants = constants;

            // Create a shape drawable for the symbol views
            background = IconFactory.createRoundRectDrawable(40 * density,
                    getPrimaryColor(), true, 1.5f * density);
        }

        /**
         * Fills a holder with the name, symbol and value-with-unit of the constant at the given
         * position.
         */
        public void bindConstant(ConstantViewHolder holder, int position) {
            Constant constant = (Constant) constants.get(position);

            holder.nameView.setText(constant.getName());
            holder.symbolView.setText(constant.getSymbolHtml());
            holder.unitView.setText(constant.getValueUnitHtml());
        }

        @Override
        public ConstantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view from the given layout
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.itemConstant, parent, false);

            return new ConstantViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return constants.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindConstant((ConstantViewHolder) holder, position);
        }

        public class ConstantViewHolder extends RecyclerView.ViewHolder {
            final TextView nameView;
            final TextView symbolView;
            final TextView unitView;

            public ConstantViewHolder(View itemView) {
                super(itemView);

                // Store the views to be bound in the corresponding variables
                nameView = itemView.findViewById(IdRes.constantNameId);
                symbolView = itemView.findViewById(IdRes.constantSymbolId);
                unitView = itemView.findViewById(IdRes.constantUnitId);

                // Set the color of the symbol view and add shape drawable as background
                symbolView.setTextColor(getPrimaryColor());
                symbolView.setBackground(background);
            }
        }
    }
}
