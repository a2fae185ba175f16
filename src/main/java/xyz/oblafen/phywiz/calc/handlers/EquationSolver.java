package xyz.oblafen.phywiz.calc.handlers;

import android.util.Log;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xyz.oblafen.phywiz.calc.physics.Constant;
import xyz.oblafen.phywiz.calc.physics.EquationVariable;
import xyz.oblafen.phywiz.calc.physics.Variable;

public abstract class EquationSolver {

    /**
     * Builds the WHERE clause for an SQL query.
     *
     * @param column     Name of column to check against.
     * @param logicCon   Logic connector to use.
     * @param comparisons Number of comparisons to make.
     */
    public static String buildWhereClause(String column, String logicCon, int comparisons) {
        // This always yields at least one placeholder, even when comparisons is 0 or less. ("id",
        // "OR", 3) gives "id = ? OR id = ? OR id = ?".
        StringBuilder where = new StringBuilder(column + " = ?");
        for (int i = 0; i < comparisons - 1; i++) {
            where.append(" ").append(logicCon).append(" ").append(column).append(" = ?");
        }
        return where.toString();
    }

    /**
     * Converts an arraylist of objects to a string for inserting into the SQL query.
     */
    public static String formatIdList(List ids) {
        String query;

        // Empty input gives "()". Otherwise ids 3 and 7 give "(3, 7)". Every element must be a
        // SugarRecord.
        if (ids.isEmpty()) {
            query = "()";
        } else {
            long[] idArray = new long[ids.size()];
            for (int i = 0; i < ids.size(); i++) { // Convert to long[]
                idArray[i] = ((SugarRecord) ids.get(i)).getId();
            }
            query = Arrays.toString(idArray);
            query = "(" + query.substring(1, query.length() - 1) + ")";
        }

        return query;
    }

    /**
     * Converts an arraylist of objects to a long array for inserting into the where clause.
     *
     * @param objects Arraylist of SugarRecord objects.
     */
    public static long[] toLongIds(List objects) {
        long[] ids = new long[objects.size()];

        for (int i = 0; i < objects.size(); i++) {
            ids[i] = ((SugarRecord) objects.get(i)).getId();
        }

        return ids;
    }

    /**
     * Collects all the ids in a list of objects and puts them in a list.
     */
    public static List collectIds(List arrayList) {
        List ids = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            ids.add(((SugarRecord) arrayList.get(i)).getId());
        }
        return ids;
    }

    /**
     * Converts an arraylist of objects to a string[] types for inserting into the SQL query.
     *
     * @param objects Arraylist of SugarRecord objects.
     */
    public static String[] toIdStrings(List objects) {
        String[] ids = new String[objects.size()];

        for (int i = 0; i < objects.size(); i++) {
            ids[i] = String.valueOf(((SugarRecord) objects.get(i)).getId());
        }

        return ids;
    }

    /**
     * Finds the equations for the known variables at the required equation index.
     *
     * @param knownVariables Variable objects whose values are/will be known.
     * @param children       The arraylist of all equations and their children.
     * @param index          The index of the parent.
     * @return The list of equations needed to solve for the parent from known variables, starting from the equation farthest from known variables.
     */
    public static List collectDependencies(List knownVariables, List children, int index) {
        List required = new ArrayList<>();
        // Each unknown required variable is resolved recursively before the parent is added, so
        // the result runs from the farthest dependency to the parent. Every unknown must be
        // produced by some entry in children, and dependencies must not form a cycle.
        EquationVariable parent = (EquationVariable) children.get(index);

        List knownIds = collectIds(knownVariables);
        for (Object requiredObj : parent.getRequiredVariables()) {
            Variable requiredVariable = (Variable) requiredObj;

            if (!knownIds.contains(requiredVariable.getId())) { // Dependency on an equation
                int dependencyIndex = -1;

                for (int j = 0; j < children.size(); j++) {
                    if (((EquationVariable) children.get(j)).getVariable().getId().equals(requiredVariable.getId())) {
                        // There is no break, so the last matching child wins.
                        dependencyIndex = j;
                    }
                }

                required.addAll(collectDependencies(knownVariables, children, dependencyIndex));
            }
        }

        required.add(children.get(index));

        // Duplicates keep their first occurrence. Indices go to the front of delete, so they come
        // out in descending order. Removing one therefore never shifts another still pending:
        // duplicates at 2 and 4 give [4, 2].
        if (required.size() > 1) {
            List ids = new ArrayList<>();
            List delete = new ArrayList<>();

            for (int i = 0; i < required.size(); i++) {
                Long id = ((EquationVariable) required.get(i)).getVariable().getId();

                if (ids.contains(id)) { // Duplicate found
                    delete.add(0, i);
                } else { // No duplicate found, good to add new variable
                    ids.add(id);
                }
            }

            for (Object duplicateIndex : delete) {
                // The int cast selects removal by index, not by value.
                required.remove((int) duplicateIndex);
            }
        }

        return required;
    }

    /**
     * Identifies the equations with all other variables known depending on known variables and unknown variables.
     *
     * @param knownVariables List of the Variable object whose values are known.
     * @return List of the EquationVariable object whose parent and all other variables are solvable.
     */
    public static List findSolvableEquations(List knownVariables) {
        // The inner query keeps equations with exactly one variable outside the known set, since
        // that equation can solve it. The outer GROUP BY keeps one row per such variable.
        StringBuilder sql = new StringBuilder("SELECT * FROM (SELECT * FROM Equation_Variable" +
                " WHERE variable NOT IN (");
        String[] knownVariableIds = toIdStrings(knownVariables);
        for (String id : knownVariableIds) { // Add all the IDs to the SQL query
            sql.append(id).append(",");
        }
        // Drops the trailing comma. knownVariables must be non-empty, or this removes the "("
        // instead.
        sql.setLength(sql.length() - 1);
        sql.append(") GROUP BY equation HAVING count(*) = 1) GROUP BY variable");

        List newEquations = SugarRecord.findWithQuery(EquationVariable.class, sql.toString()); // Query for dependencies
        if (!newEquations.isEmpty()) { // There are new dependencies that can be retrieved
            List additionalKnownVariables = getVariables(newEquations);
            additionalKnownVariables.addAll(knownVariables);

            // Newly solvable variables join the known set, and the search repeats until a round
            // finds nothing. Each round's equations precede later ones, so solveEquations can work
            // front to back.
            newEquations.addAll(findSolvableEquations(additionalKnownVariables));
        }
        return newEquations;
    }

    public static List getVariableIds(List equationVariables) {
        List variableIds = new ArrayList<>();

        for (int i = 0; i < equationVariables.size(); i++) {
            variableIds.add(((EquationVariable) equationVariables.get(i)).getVariable().getId());
        }

        return variableIds;
    }

    /**
     * Returns all the variables as its own list from a list of EquationVariables.
     */
    public static List getVariables(List equationVariables) {
        List variables = new ArrayList<>();
        for (Object variable : equationVariables) {
            variables.add(((EquationVariable) variable).getVariable());
        }
        return variables;
    }

    public static String joinVariableNames(List variables) {
        StringBuilder joined = new StringBuilder();
        for (Object variableObj : variables) {
            Variable variable = (Variable) variableObj;
            joined.append(variable.getName()).append(", ");
        }
        if (joined.length() > 2) joined.setLength(joined.length() - 2); // Remove last comma
        return joined.toString();
    }

    public static List solveEquations(final List knownVariables, final List solvableEquations) {
        List knownEquationVariables = new ArrayList<>();
        knownEquationVariables.addAll(knownVariables); // These Parents' values are now known by the child
        // Equations are solved in list order. Each must find its required variables in
        // knownVariables or among earlier results; an unknown id gives index -1 below.
        for (int i = 0; i < solvableEquations.size(); i++) {
            EquationVariable equationVariable = (EquationVariable) solvableEquations.get(i);
            Log.d("Solve", "Calculate Equation is " + equationVariable.getEquation().getCalculateEquation());

            List requiredVariables = new ArrayList<>();
            for (Object requiredObj : equationVariable.getRequiredVariables()) {
                List knownEquationVariableIds = collectIds(knownEquationVariables);
                Variable requiredVariable = (Variable) requiredObj;
                int index = knownEquationVariableIds.indexOf(requiredVariable.getId());

                Variable knownVariable = (Variable) knownEquationVariables.get(index);
                requiredVariables.add(knownVariable);
            }

            List constants = new ArrayList<>();
            String equation = equationVariable.getEquation().getDisplayEquation();
            // Constants appear as "{#c<symbol>}". Each round takes the text up to the next "}" as
            // the symbol, so "{#cg}" gives "g", then moves three characters past the marker. Each
            // symbol must exist in the Constant table, since get(0) runs on the result.
            while (equation.contains("{#c")) {
                String constantSymbol = equation.substring(equation.indexOf("{#c") + 3, equation.indexOf("{#c")
                        + equation.substring(equation.indexOf("{#c")).indexOf("}")); // Get substring between {#c and nearest }
                constants.add(SugarRecord.find(Constant.class, "symbol = ?", constantSymbol).get(0));
                equation = equation.substring(equation.indexOf("{#c") + 3); // Move past this constant
            }

            String symbolEquation = equationVariable.getEquation().getDisplayEquation();
            // The trailing space ends a LaTeX command, "_" or "^" for latexToHtml.
            symbolEquation = symbolEquation.replace("{#" + equationVariable.getVariable().getIdString() + "}", equationVariable.getVariable().getSymbol() + " "); // Add parent symbol
            for (int j = 0; j < requiredVariables.size(); j++) {
                Variable variable = (Variable) requiredVariables.get(j);
                symbolEquation = symbolEquation.replace("{#" + variable.getIdString() + "}", variable.getSymbol() + " "); // Add required variable symbol
            }
            if (!constants.isEmpty()) { // If constants contained
                for (Object constantObj : constants) {
                    Constant constant = (Constant) constantObj;
                    symbolEquation = symbolEquation.replace("{#c" + constant.getSymbol() + "}", constant.getSymbol() + " "); // Replace with symbol
                }
            }
            ((EquationVariable) solvableEquations.get(i)).setSymbolDisplayEquation(symbolEquation);


            String valueEquation = equationVariable.getEquation().getDisplayEquation();
            // The parent stays symbolic; only required variables and constants become values.
            valueEquation = valueEquation.replace("{#" + equationVariable.getVariable().getIdString() + "}", equationVariable.getVariable().getSymbol() + " "); // Add parent symbol
            for (int j = 0; j < requiredVariables.size(); j++) {
                Variable variable = (Variable) requiredVariables.get(j);

                String valueStr;
                if (variable.getUserEnteredValue() != null) {
                    valueStr = variable.getUserEnteredValue();
                } else {
                    // Typed text is preferred. Converted text has no "E" left, so the second
                    // exponentToLatex below changes nothing, while typed "E" values are converted
                    // there.
                    valueStr = NumberFormatter.exponentToLatex(NumberFormatter.formatDouble(variable.getValue()));
                }

                if (valueStr != null) {
                    // Parentheses keep signs and powers of ten grouped with their value.
                    valueEquation = valueEquation.replace("{#" + variable.getIdString() + "}", "(" + NumberFormatter.exponentToLatex(valueStr) + ")"); // Add required variable value
                }
            }
            if (!constants.isEmpty()) { // If constants contained
                for (Object constantObj : constants) {
                    Constant constant = (Constant) constantObj;
                    valueEquation = valueEquation.replace("{#c" + constant.getSymbol() + "}", "(" + NumberFormatter.doubleToLatex(constant.getValue()) + ")"); // Replace with value
                }
            }
            ((EquationVariable) solvableEquations.get(i)).setValueDisplayEquation(valueEquation);

            String equationStr = equationVariable.getEquation().getCalculateEquation();
            // The parent placeholder becomes "x". The others get full-precision Double.toString
            // values, not the rounded display strings.
            equationStr = equationStr.replace("{#" + equationVariable.getVariable().getIdString() + "}", "x"); // Define variable
            for (int j = 0; j < requiredVariables.size(); j++) { // Define all required variables
                Variable variable = (Variable) requiredVariables.get(j);
                equationStr = equationStr.replace("{#" + variable.getIdString() + "}", Double.toString(variable.getValue()));
            }

            if (!constants.isEmpty()) { // If constants contained
                for (Object constantObj : constants) {
                    Constant constant = (Constant) constantObj;
                    equationStr = equationStr.replace("{#c" + constant.getSymbol() + "}", Double.toString(constant.getValue())); // Replace with value
                }
            }

            app.solver.EquationSolver equationSolver = new app.solver.EquationSolver(equationStr);
            double solution = equationSolver.solve();

            ((EquationVariable) solvableEquations.get(i)).getVariable().setValue(solution);

            if (Double.isInfinite(solution) || Double.isNaN(solution)) { // Solution undefined
                break;
            }

            knownEquationVariables.add(((EquationVariable) solvableEquations.get(i)).getVariable());
        }
        return solvableEquations;
    }
}
