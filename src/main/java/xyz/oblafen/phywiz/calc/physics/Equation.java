/*
 * Stores an equation in two forms, one for display and one for calculation, linked to a Topic and,
 * through EquationVariable join rows, to its Variables. save(String[], List) turns an imported row
 * into a record. It rewrites positional placeholders into id placeholders, finds or creates the
 * topic by name, saves itself, and then saves one join row per variable, so the equation exists
 * before the join rows point to it. Parceling carries only the id, the name and the two equation
 * strings; the topic is not written.
 */
package xyz.oblafen.phywiz.calc.physics;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

import java.util.List;

import com.orm.dsl.Unique;

public class Equation extends SugarRecord implements Parcelable {

    public static final Parcelable.Creator<Equation> CREATOR = new Parcelable.Creator<Equation>() {

        public Equation createFromParcel(Parcel source) {
            return new Equation(source);
        }

        public Equation[] newArray(int size) {
            return new Equation[size];
        }
    };

    @Unique
    private String name;
    private Topic topic;
    private String displayEquation;
    private String calculateEquation;

    public Equation() {
        super();
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; topic stays null after
     * unparceling.
     */
    public Equation(Parcel in) {
        super();
        setId(in.readLong());

        this.name = in.readString();
        this.displayEquation = in.readString();
        this.calculateEquation = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public String getCalculateEquation() {
        return calculateEquation;
    }

    public String getDisplayEquation() {
        return displayEquation;
    }

    public String getIdString() {
        return String.valueOf(this.getId());
    }

    public String getName() {
        return name;
    }

    public Topic getTopic() {
        return this.topic;
    }

    /**
     * Joins through equation_variable on this equation's id string. Only id, name, unit and symbol
     * are selected, so the other Variable fields keep their defaults.
     */
    public List<Variable> getVariables() {
        String query = "SELECT variable.id, variable.name, variable.unit, variable.symbol FROM variable " +
                "INNER JOIN equation_variable " +
                "ON variable.id = equation_variable.variable " +
                "WHERE equation_variable.equation = ?";

        return findWithQuery(Variable.class, query, this.getIdString());
    }

    /**
     * Uses equationData columns 0 id, 1 name, 2 display form, 3 calculate form and 5 topic name.
     * With variables [id 7, id 9], "{$0}*{$1}" becomes "{#7}*{#9}". A "{$10}" is not hit by "{$1}"
     * because the closing brace must follow directly.
     */
    public void save(String[] equationData, List<Variable> variables) {
        for (int i = 0; i < variables.size(); i++) {
            Variable variable = variables.get(i);
            equationData[2] = equationData[2].replace("{$" + String.valueOf(i) + "}", "{#" + variable.getId() + "}");
            equationData[3] = equationData[3].replace("{$" + String.valueOf(i) + "}", "{#" + variable.getId() + "}");
        }

        // Constant references keep their symbol and only change prefix, so "{$cg}" becomes
        // "{#cg}".
        equationData[2] = equationData[2].replace("{$c", "{#c");
        equationData[3] = equationData[3].replace("{$c", "{#c");

        // The first topic with a matching name is reused; a new Topic is saved only when none
        // exists, so the equation never links to an unsaved topic.
        List<Topic> topicList = find(Topic.class, "name = ?", equationData[5]);

        if (!topicList.isEmpty()) {
            this.topic = topicList.get(0);
        } else {
            this.topic = new Topic(equationData[5]);
            this.topic.save();
        }

        this.setId(Long.valueOf(equationData[0]));
        this.name = equationData[1];
        this.displayEquation = equationData[2];
        // Double quotes are stripped from the calculate form only; the display form keeps them.
        this.calculateEquation = equationData[3].replace("\"", "");
        this.save();

        for (Variable variable : variables) {
            EquationVariable equationVariable = new EquationVariable(this, variable);
            equationVariable.save();
        }
    }

    public void setCalculateEquation(String calculateEquation) {
        this.calculateEquation = calculateEquation;
    }

    public void setDisplayEquation(String displayEquation) {
        this.displayEquation = displayEquation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    /**
     * writeLong takes a primitive, so a null id is written as 0, and this object's own id is set
     * to 0 as a side effect.
     */
    public void writeToParcel(Parcel dest, int flags) {
        if (this.getId() == null) {
            this.setId(0L);
        }
        dest.writeLong(this.getId());

        dest.writeString(this.name);
        dest.writeString(this.displayEquation);
        dest.writeString(this.calculateEquation);
    }
}
