package xyz.oblafen.phywiz.calc.physics;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic groups equations. Its variables are those of its equations.
 */
public class Topic extends SugarRecord implements Parcelable {

    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {

        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    private String name;

    /**
     * Not stored. Null until given or first loaded from the topic's equations.
     */
    @Ignore
    private List<Variable> variables;

    public Topic() {
        super();
    }

    public Topic(String name) {
        super();
        this.name = name;
    }

    public Topic(long id, String name, List<Variable> variables) {
        super();
        this.setId(id);
        this.name = name;
        this.variables = variables;
    }

    /**
     * Reads id, name and the variables list (null when none was loaded), as writeToParcel writes.
     */
    public Topic(Parcel in) {
        super();
        this.setId(in.readLong());
        this.name = in.readString();
        this.variables = in.createTypedArrayList(Variable.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    /**
     * The variables given to this topic, or else the distinct variables of its equations, loaded
     * once. The list is mutable.
     */
    public List<Variable> getVariables() {
        if (variables == null) {
            variables = new ArrayList<>(findWithQuery(Variable.class,
                    "SELECT DISTINCT variable.id, variable.name, variable.unit, variable.symbol FROM variable " +
                            "INNER JOIN equation_variable ON variable.id = equation_variable.variable " +
                            "INNER JOIN equation ON equation.id = equation_variable.equation " +
                            "WHERE equation.topic = ? ORDER BY variable.id",
                    String.valueOf(this.getId())));
        }
        return variables;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // An unsaved topic is written with id 0, as Equation does.
        if (this.getId() == null) {
            this.setId(0L);
        }
        dest.writeLong(this.getId());
        dest.writeString(this.name);
        dest.writeTypedList(this.variables);
    }
}
