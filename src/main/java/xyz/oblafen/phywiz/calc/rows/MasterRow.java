/*
 * Holds what one list row or card needs for display: title, description, color, icon id or text, a
 * type code, optional click listeners, and either one ORM record or a list of them. Each
 * constructor fills only the fields its type uses and leaves the rest at their defaults. Rows are
 * passed around as Parcelables. writeToParcel and the private Parcel constructor use the same
 * field order and choose the record payload by type, so the two must change together. getAllTypes
 * builds a sample row of each kind from random database rows.
 */
package xyz.oblafen.phywiz.calc.rows;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xyz.oblafen.phywiz.calc.DrawableRes;
import xyz.oblafen.phywiz.calc.handlers.EquationSolver;
import xyz.oblafen.phywiz.calc.handlers.NumberFormatter;
import xyz.oblafen.phywiz.calc.physics.Equation;
import xyz.oblafen.phywiz.calc.physics.EquationVariable;
import xyz.oblafen.phywiz.calc.physics.Topic;
import xyz.oblafen.phywiz.calc.physics.Variable;

/**
 * The Master Row class is a data object used to hold the data of one master list row
 */
public class MasterRow implements Parcelable {

    /**
     * createFromParcel hands off to the private constructor, which reads the fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<MasterRow> CREATOR = new Creator<MasterRow>() {
        @Override
        public MasterRow createFromParcel(Parcel source) {
            return new MasterRow(source);
        }

        @Override
        public MasterRow[] newArray(int size) {
            return new MasterRow[size];
        }
    };

    /**
     * Set only by the card constructor and when reading CARD_SOLUTION or CARD_CALCULATOR parcels;
     * it holds EquationVariable or Variable entries respectively.
     */
    private List<SugarRecord> sugarRecords;
    /**
     * The single Topic, Equation or Variable record behind a TOPIC, EQUATION or VARIABLE row.
     */
    private SugarRecord sugarRecord;

    /**
     * Listeners are never written to the parcel, so a row rebuilt from a Parcel has both set to
     * null.
     */
    private OnClickListener positiveClickListener;

    private OnClickListener negativeClickListener;

    private String description;
    /**
     * Stays at Integer.MIN_VALUE when a constructor sets no color, as the text-only header and the
     * variable constructors do.
     */
    private int color = Integer.MIN_VALUE;
    private int type = 0;
    private String iconText;
    private int iconId;
    private String title;

    /**
     * Constructor for buttons
     *
     * @param text  – Text in button
     * @param color – Color of button
     * @param type  – Type of row
     */
    public MasterRow(String text, int color, int type) {
        // The caller picks the type, so this constructor can build any text-only row kind.
        this.title = text;
        this.color = color;
        this.type = type;
    }

    /**
     * Constructor for headers
     *
     * @param text  – Category name
     * @param color – Color of button
     */
    public MasterRow(String text, int color) {
        this.title = text;
        this.color = color;
        this.type = Type.HEADER;
    }

    /**
     * Constructor for headers
     *
     * @param text – Category name
     */
    public MasterRow(String text) {
        this.title = text;
        this.type = Type.HEADER;
    }

    /**
     * Constructor for Equations
     *
     * @param equation – Equation to show
     * @param color    – Color of background
     */
    public MasterRow(Equation equation, int color) {
        sugarRecord = equation;
        title = equation.getName();
        // The description lists the equation's variable names, joined by EquationSolver.
        description = EquationSolver.joinVariableNames(equation.getVariables());
        this.color = color;
        type = Type.EQUATION;
    }

    /**
     * Constructor for Topics
     *
     * @param topic – Topic to show
     * @param color – Color of background
     */
    public MasterRow(Topic topic, int color) {
        sugarRecord = topic;
        title = topic.getName();
        description = EquationSolver.joinVariableNames(topic.getVariables());
        this.color = color;
        type = Type.TOPIC;

        // Builds a short icon text. "Newton Laws" gives "NL": the first letter plus the letter
        // after the first space. "Waves" gives "Wa", and a one-letter or empty title is used as
        // is.
        if (title.contains(" ")) {
            iconText = title.substring(0, 1) + title.substring(title.indexOf(" ") + 1, title.indexOf(" ") + 2);
        } else if (title.length() > 1) {
            iconText = title.substring(0, 2);
        } else {
            iconText = title;
        }
    }

    /**
     * Constructor for variable search result
     *
     * @param variable – Variable to show
     */
    public MasterRow(Variable variable) {
        sugarRecord = variable;
        title = variable.getName();
        iconText = variable.getFormattedSymbol();
        type = Type.VARIABLE;
    }

    /**
     * Constructor for cards
     *
     * @param sugarRecords – List of variables that are computed into the results
     */
    public MasterRow(List<? extends SugarRecord> sugarRecords, int type) {
        // Copies into a new List<SugarRecord>, since a List<? extends SugarRecord> cannot be
        // stored in that field directly; later changes to the caller's list do not reach this row.
        this.sugarRecords = new ArrayList<>();
        for (SugarRecord record : sugarRecords) {
            this.sugarRecords.add(record);
        }
        this.type = type;

        if (type == Type.CARD_SOLUTION) {
            // The last EquationVariable supplies the value, unit and name shown, so the list must
            // be non-empty; color and icon are fixed for this card.
            Variable variable = ((EquationVariable) sugarRecords.get(sugarRecords.size() - 1)).getVariable();
            title = NumberFormatter.exponentToHtml(NumberFormatter.formatDouble(variable.getValue())) + " " + variable.getFormattedUnit();
            description = variable.getName() + " =";
            color = 0xFFFF9800;
            iconId = DrawableRes.ICON_SOLUTION;
        } else if (type == Type.CARD_CALCULATOR) {
            StringBuilder descriptionBuilder = new StringBuilder();
            // Each entry is cast to Variable, so a CARD_CALCULATOR list must hold only Variables.
            for (int i = 0; i < sugarRecords.size(); i++) {
                descriptionBuilder.append(((Variable) sugarRecords.get(i)).getName());
                descriptionBuilder.append(", ");
            }
            // Drops the trailing separator: names Mass and Force build "Mass, Force, ", which
            // becomes "Mass, Force".
            descriptionBuilder.setLength(descriptionBuilder.length() - 2);
            description = descriptionBuilder.toString();
            color = 0xFF8BC34A;
            iconId = DrawableRes.ICON_CALCULATOR;
        }
    }

    /**
     * Constructor for practice rows
     */
    public MasterRow(String title, int iconId, int index, int color, int type) {
        this.title = title;
        this.iconId = iconId;
        // index + 1 is added as ints before string concatenation, so an index of 4 shows "5 /
        // 100".
        this.description = index + 1 + " / 100";
        this.color = color;
        this.type = type;
    }

    /**
     * Constructor for onboarding cards
     *
     * @param title           - Title of MasterRow
     * @param description     - Description underneath title
     * @param backgroundColor - Background color
     * @param iconId          - Icon to show
     * @param iconText        - Icon text
     * @param onClickListener - Callback when user clicks positive button
     */
    public MasterRow(String title, String description, int backgroundColor, int iconId, String iconText, OnClickListener onClickListener) {
        this.title = title;
        this.description = description;
        this.positiveClickListener = onClickListener;
        this.color = backgroundColor;
        this.iconId = iconId;
        this.iconText = iconText;
        // Only the positive listener is set; the negative one stays null for this card type.
        this.type = Type.CARD_ONE_BUTTON;
    }

    /**
     * Constructor for onboarding cards
     *
     * @param title           - Title of MasterRow
     * @param description     - Description underneath title
     * @param backgroundColor - Background color
     * @param iconText        - Icon text
     * @param onPositiveClick - Callback when user clicks positive button
     * @param onNegativeClick - Callback when user clicks negative button
     */
    public MasterRow(String title, String description, int backgroundColor, String iconText, OnClickListener onPositiveClick, OnClickListener onNegativeClick) {
        this.title = title;
        this.description = description;
        this.positiveClickListener = onPositiveClick;
        this.negativeClickListener = onNegativeClick;
        this.color = backgroundColor;
        this.iconText = iconText;
        // Unlike the one-button card, no icon id is taken, so iconId stays 0.
        this.type = Type.CARD_TWO_BUTTON;
    }

    /**
     * Reads in exactly the order writeToParcel writes: title, description, color, iconId,
     * iconText, type, then a payload chosen by type. Other types read no payload, so their records
     * stay null.
     */
    private MasterRow(Parcel source) {
        this.title = source.readString();
        this.description = source.readString();
        this.color = source.readInt();
        this.iconId = source.readInt();
        this.iconText = source.readString();
        this.type = source.readInt();

        switch (type) {
            case Type.TOPIC:
                sugarRecord = source.readParcelable(Topic.class.getClassLoader());
                break;
            case Type.EQUATION:
                sugarRecord = source.readParcelable(Equation.class.getClassLoader());
                break;
            case Type.VARIABLE:
                sugarRecord = source.readParcelable(Variable.class.getClassLoader());
                break;
            case Type.CARD_SOLUTION:
                // The element CREATOR rebuilds the array, and wrapping it in an ArrayList gives a
                // modifiable list.
                sugarRecords = new ArrayList<>(Arrays.asList(source.createTypedArray(EquationVariable.CREATOR)));
                break;
            case Type.CARD_CALCULATOR:
                sugarRecords = new ArrayList<>(Arrays.asList(source.createTypedArray(Variable.CREATOR)));
                break;
        }
    }

    /**
     * Get one sample row of each type
     */
    public static List<MasterRow> getAllTypes() {
        // Each query uses Sugar's find with ordering "random()" and the limit given as a string,
        // so every call returns a different set of up to three or five rows.
        List<MasterRow> masterRows = new ArrayList<>();

        List<EquationVariable> equationVariables = SugarRecord.find(EquationVariable.class, null, null, null, "random()", "3");
        for (EquationVariable equationVariable : equationVariables) {
            // Every sample solution variable gets the same fixed value on the loaded object so the
            // card has a number to show.
            equationVariable.getVariable().setValue(7e9);
        }
        masterRows.add(new MasterRow(equationVariables, Type.CARD_SOLUTION));

        List<Variable> variables = SugarRecord.find(Variable.class, null, null, null, "random()", "3");
        for (Variable variable : variables) {
            // Each sample calculator variable has about a 75% chance of being given a value and
            // marked known.
            if (Math.random() < 0.75) {
                variable.setValue(7e9);
                variable.setKnown(true);
            }
        }
        masterRows.add(new MasterRow(variables, Type.CARD_CALCULATOR));

        masterRows.add(new MasterRow("Topics"));
        List<Topic> topics = SugarRecord.find(Topic.class, null, null, null, "random()", "5");
        for (Topic topic : topics) {
            masterRows.add(new MasterRow(topic, 0xFF8BC34A));
        }

        masterRows.add(new MasterRow("Equations"));
        List<Equation> equations = SugarRecord.find(Equation.class, null, null, null, "random()", "5");
        for (Equation equation : equations) {
            masterRows.add(new MasterRow(equation, 0xFF8BC34A));
        }

        // The onboarding sample only logs when its positive button is clicked.
        masterRows.add(new MasterRow("Voice Search", "Lorem Ipsum is simply dummy text of the printing and typesetting industry. Lorem Ipsum has been the industry's standard dummy text ever since the 1500s.", 0xFF3F51B5, DrawableRes.ICON_VOICE_SEARCH, "voice search", new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MasterRow", "Clicked");
            }
        }));

        return masterRows;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    public int getIconId() {
        return iconId;
    }

    public String getIconText() {
        return iconText;
    }

    public OnClickListener getNegativeClickListener() {
        return negativeClickListener;
    }

    public OnClickListener getPositiveClickListener() {
        return positiveClickListener;
    }

    public SugarRecord getSugarRecord() {
        return sugarRecord;
    }

    public List<SugarRecord> getSugarRecords() {
        return sugarRecords;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isClickable() {
        // Integer division by 10 gives 0 for codes 1 through 9 and for the default 0, so those
        // rows are clickable. TOPIC (11) through CARD_TWO_BUTTON (14) give 1 and are not.
        return type / 10 == 0;
    }

    public boolean isOnboardingCard() {
        return type == Type.CARD_ONE_BUTTON || type == Type.CARD_TWO_BUTTON;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setIconText(String iconText) {
        this.iconText = iconText;
    }

    public void setNegativeClickListener(OnClickListener negativeClickListener) {
        this.negativeClickListener = negativeClickListener;
    }

    public void setPositiveClickListener(OnClickListener positiveClickListener) {
        this.positiveClickListener = positiveClickListener;
    }

    public void setSugarRecord(SugarRecord sugarRecord) {
        this.sugarRecord = sugarRecord;
    }

    public void setSugarRecords(List<SugarRecord> sugarRecords) {
        this.sugarRecords = sugarRecords;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(color);
        dest.writeInt(iconId);
        dest.writeString(iconText);
        dest.writeInt(this.type);

        switch (type) {
            case Type.TOPIC:
            case Type.EQUATION:
            case Type.VARIABLE:
                // writeParcelable stores the class name with the data, and the reader resolves it
                // with the matching class loader; the cast requires these records to be
                // Parcelable.
                dest.writeParcelable((Parcelable) sugarRecord, 0);
                break;
            case Type.CARD_SOLUTION:
            case Type.CARD_CALCULATOR:
                // A typed array carries no class names, so the reader chooses the element CREATOR
                // from the row type: EquationVariable for CARD_SOLUTION and Variable for
                // CARD_CALCULATOR.
                dest.writeTypedArray(sugarRecords.toArray(new Parcelable[sugarRecords.size()]), flags);
                break;
        }
    }

    /**
     * Codes below 10 count as clickable in isClickable and codes from 11 up do not. The code also
     * decides which record payload is written to and read from a parcel.
     */
    public static final class Type {

        public static final int BUTTON = 1;
        public static final int EQUATION = 2;
        public static final int VARIABLE = 3;
        public static final int CARD_PRACTICE = 4;
        public static final int CARD_SOLUTION = 5;
        public static final int CARD_CALCULATOR = 6;
        public static final int CARD_PRACTICE_LOCKED = 7;
        public static final int SEARCH_HISTORY = 8;
        public static final int TOPIC = 11;
        public static final int HEADER = 12;
        public static final int CARD_ONE_BUTTON = 13;
        public static final int CARD_TWO_BUTTON = 14;
    }
}
