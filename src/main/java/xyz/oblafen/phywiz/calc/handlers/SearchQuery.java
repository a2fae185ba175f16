/*
 * Turns a free-text question into search results. search() filters the text and finds stored
 * Variable rows whose names occur in it. It binds each number written after a variable name to
 * that variable as a known value, and picks the first variable after a keyword such as "find" as
 * the target. It then runs per-word LIKE queries for Topic, Variable and Equation rows, reorders
 * each list by the Levenshtein similarity of name to query, and tops up topics and equations
 * through joins on equation_variable when too few were found. Results are held in fields filled in
 * place, so the getters return nothing until search() has run, and a second call appends to the
 * same lists.
 */
package xyz.oblafen.phywiz.calc.handlers;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xyz.oblafen.phywiz.calc.physics.Equation;
import xyz.oblafen.phywiz.calc.physics.Topic;
import xyz.oblafen.phywiz.calc.physics.Variable;

//Parses a search query and finds matching topics, equations and variables
public class SearchQuery {
    /**
     * Set only when a query keyword comes before some matched variable; stays null otherwise.
     */
    private Variable targetVariable;
    private String query;
    /**
     * Variables whose names occur literally in the query, kept in query order once search() has
     * run; when they are added to variables they come before the word-search hits.
     */
    private List matchedVariables;
    private List topics;
    private List equations;
    private List variables;

    public SearchQuery(String query) {
        this.query = query;
        matchedVariables = new ArrayList();
        topics = new ArrayList();
        variables = new ArrayList();
        equations = new ArrayList();
    }

    /**
     * Score from 0 to 1, where 1.0 means the strings are equal ignoring case.
     */
    static double similarity(String s1, String s2) {
        return similarityRatio(s1, s2);
    }

    /**
     * Case-insensitive edit distance kept in a single row of length str2 + 1: costs[j] still holds
     * the previous row until it is overwritten, and lastValue carries the current row one cell
     * behind. Example: "speed" against "speeds" gives 1, a single insertion.
     */
    private static int levenshteinDistance(String str1, String str2) {
        str1 = str1.toLowerCase();
        str2 = str2.toLowerCase();

        int[] costs = new int[str2.length() + 1];
        for (int i = 0; i <= str1.length(); i++) {
            int lastValue = i;
            for (int j = 0; j <= str2.length(); j++) {
                if (i == 0) {
                    // Row 0 is the cost of building the first j characters of str2 from nothing,
                    // that is, j insertions.
                    costs[j] = j;
                } else {
                    if (j > 0) {
                        int newValue = costs[j - 1];
                        if (str1.charAt(i - 1) != str2.charAt(j - 1)) {
                            newValue = Math.min(Math.min(newValue, lastValue),
                                    costs[j]) + 1;
                        }
                        // The previous row's j-1 entry is replaced only after it was read as the
                        // diagonal, so each cell is written one step late.
                        costs[j - 1] = lastValue;
                        lastValue = newValue;
                    }
                }
            }
            if (i > 0) {
                // The row's last cell exists only in lastValue once the inner loop ends, so it is
                // stored here.
                costs[str2.length()] = lastValue;
            }
        }
        return costs[str2.length()];
    }

    /**
     * Drops a variable whose name is a substring of another matched name when it appears in the
     * query only inside that longer name. For "final velocity" with names "velocity" and "final
     * velocity", removing "final velocity" from the query leaves no "velocity", so "velocity" is
     * dropped; in "final velocity and velocity" it stays. The list is changed in place, and after
     * each removal the scan restarts through recursion.
     */
    private List removeRedundantVariables(List variableList, String query) {
        if (variableList.size() == 1) {
            return variableList;
        }

        for (int i = 0; i < variableList.size(); i++) {
            String modifiedQuery = query.replace(((Variable) variableList.get(i)).getName().toLowerCase(), "");
            for (int j = 0; j < variableList.size(); j++) {
                if (j != i) {
                    if (!modifiedQuery.contains(((Variable) variableList.get(j)).getName().toLowerCase()) && ((Variable) variableList.get(i)).getName().toLowerCase().contains(((Variable) variableList.get(j)).getName().toLowerCase())) {
                        variableList.remove(j);
                        return removeRedundantVariables(variableList, query);
                    }
                }
            }
        }
        return variableList;
    }

    /**
     * Divides by the longer length, so the result is the share of the longer string needing no
     * edit: "speeds" against "speed" gives (6 - 1) / 6 ≈ 0.83. The zero-length check avoids
     * dividing by zero.
     */
    private static double similarityRatio(String s1, String s2) {
        String longer = s1, shorter = s2;
        if (s1.length() < s2.length()) {
            longer = s2; shorter = s1;
        }
        int longerLength = longer.length();
        if (longerLength == 0) { return 1.0; }
        return (longerLength - levenshteinDistance(longer, shorter)) / (double) longerLength;
    }

    public List<Variable> getMatchedVariables() {
        return matchedVariables;
    }

    public List<Equation> getEquations() {
        return equations;
    }

    /**
     * The display variant returns at most the first five equations; subList is a view, so changes
     * to it reach the field list.
     */
    public List<Equation> getEquations(boolean forDisplay) {
        if (forDisplay) {
            return equations.size() > 5 ? equations.subList(0, 5) : equations;
        }
        return equations;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    /**
     * The display variant returns at most the first three topics, also as a view of the field
     * list.
     */
    public List<Topic> getTopics(boolean forDisplay) {
        if (forDisplay) {
            return topics.size() > 3 ? topics.subList(0, 3) : topics;
        }
        return topics;
    }

    public List<Variable> getVariables() {
        return variables;
    }

    public Variable getTargetVariable() {
        return targetVariable;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Returns this for chaining. If only spaces remain after filtering, it returns before any
     * database lookup, leaving every list empty.
     */
    public SearchQuery search() {

        //Ready filter for related query strings
        String query = this.query.replaceAll("[^A-Za-z0-9\\-\\+ .]|\\.(?!\\d)", "").toLowerCase(); //Allow: 0-9a-zA-Z + - whitespace, and "." before a digit
        if (query.replace(" ", "").isEmpty()) {
            return this;
        }
        //Match as many variables from query to database using largest match (length) as priority
        //Variables with specified numbers becomes known variables

        String clause = "'" + query + "' LIKE '%' || name || '%'";
        // The filtered query is the left side of LIKE, so a row matches when its name occurs
        // anywhere in the query. Longest names come first, so "final velocity" is listed before
        // "velocity".
        List foundVariables = SugarRecord.find(Variable.class, clause, null, null, "length(name) DESC", null);
        matchedVariables.addAll(foundVariables);

        if (!matchedVariables.isEmpty()) {

            //Look for redundant variables in matchedVariables
            matchedVariables = removeRedundantVariables(matchedVariables, query);

            // The position is the first index of the lowercased name in the query; numbers and
            // keywords are paired with variables by comparing against it.
            List<VariablePosition> variablePositions = new ArrayList<>();
            for (int i = 0; i < matchedVariables.size(); i++) {
                variablePositions.add(new VariablePosition((Variable) matchedVariables.get(i), query.indexOf(((Variable) matchedVariables.get(i)).getName().toLowerCase())));
            }

            //Sort in ascending order of position
            Collections.sort(variablePositions, new Comparator<VariablePosition>() {
                @Override
                public int compare(VariablePosition variablePosition, VariablePosition variablePosition2) {
                    return variablePosition.getPosition() < variablePosition2.getPosition() ? -1 : 1;
                }
            });

            //Search for numbers within given String
            Pattern numberPattern = Pattern.compile("[\\-]?[0-9]*\\.?[0-9]+([eE][\\-+]?[0-9]+)?");
            // Numbers may be signed, may start with a dot and may carry an exponent, e.g.
            // "-3.2e5"; the earlier filter keeps "-", "+", letters and any dot followed by a
            // digit.
            Matcher numberMatcher = numberPattern.matcher(query);

            //Assign each found number to a variable
            WhileLoop:
            while (numberMatcher.find()) {
                // A number goes to the variable just before it, but only if it also precedes the
                // next variable and that variable is not yet marked known. Example: in "mass 5
                // speed 3", mass is at 0 and speed at 7, giving mass 5.0 and speed 3.0. In "mass 5
                // 6 speed", the 6 is skipped because mass is already known.
                for (int i = 0; i < variablePositions.size() - 1; i++) {
                    if (numberMatcher.start() > variablePositions.get(i).getPosition() && numberMatcher.start() < variablePositions.get(i + 1).getPosition() && !variablePositions.get(i).getVariable().isKnown()) {
                        variablePositions.get(i).getVariable().setValue(Double.valueOf(numberMatcher.group(0)));
                        variablePositions.get(i).getVariable().setKnown(true);
                        continue WhileLoop;
                    }
                }

                // The last variable takes the first number after it that arrives while it is still
                // unknown. A number before the first variable matches neither test and is never
                // assigned.
                if (numberMatcher.start() > variablePositions.get(variablePositions.size() - 1).getPosition() && !variablePositions.get(variablePositions.size() - 1).getVariable().isKnown()) {
                    variablePositions.get(variablePositions.size() - 1).getVariable().setValue(Double.valueOf(numberMatcher.group(0)));
                    variablePositions.get(variablePositions.size() - 1).getVariable().setKnown(true);
                }
            }
            //Update matchedVariables
            for (int i = 0; i < variablePositions.size(); i++) {
                // Writes the variables back in position order, so matchedVariables follows the
                // word order of the query.
                matchedVariables.set(i, variablePositions.get(i).getVariable());
            }

            //Look for keywords such as "what", "find" or "solve" to mark target variable
            Pattern filterPattern = Pattern.compile("(what)|(find)|(solve)|(answer)|(get)|(work)|(figure)");
            // For the first keyword that has a matched variable after it, the nearest such
            // variable becomes the target. It is marked unknown again even if a number was bound
            // to it above.
            Matcher filterMatcher = filterPattern.matcher(query);
            FilterLoop:
            while (filterMatcher.find()) {
                for (int i = 0; i < variablePositions.size(); i++) {
                    if (filterMatcher.start() < variablePositions.get(i).getPosition()) {
                        targetVariable = variablePositions.get(i).getVariable();
                        targetVariable.setKnown(false);
                        break FilterLoop;
                    }
                }
             }
        }

        //Find topics, equations and variables that match best with query
        //Look in each word
        if (query.contains(" ")) {
            StringBuilder subsequentClause = new StringBuilder();
            for (String queryWord : query.split(" ")) {
                if (queryWord.matches("\\w+")) {
                    subsequentClause.append("name LIKE '%");
                    subsequentClause.append(queryWord);
                    subsequentClause.append("%' OR ");
                }
            }
            // Cuts the trailing "OR " (three characters) and leaves the space before it; if no
            // word qualified, the builder is empty and stays so.
            if (subsequentClause.length() > 3) subsequentClause.setLength(subsequentClause.length() - 3);
            clause = subsequentClause.toString();
        } else {
            clause = "name LIKE '%" + query + "%'";
        }

        // Results are appended to the field lists, not swapped in.
        topics.addAll(SugarRecord.find(Topic.class, clause));
        variables.addAll(SugarRecord.find(Variable.class, clause));
        equations.addAll(SugarRecord.find(Equation.class, clause));

        //Sort topics, equations and variables if lists have 2 or more items
        List<ScoredEntity> entitiesList = new ArrayList<>();
        // Each entity is scored once against the whole filtered query. The scored list is sorted
        // and then copied back into the field by index, so sizes match.
        if (topics.size() > 1) {
            for (Topic topic: (List<Topic>) topics) {
                entitiesList.add(new ScoredEntity(topic, topic.getName(), query));
            }
            Collections.sort(entitiesList, new Comparator<ScoredEntity>() {
                @Override
                public int compare(ScoredEntity o1, ScoredEntity o2) {
                    // Arguments are swapped so that the highest similarity comes first.
                    return Double.compare(o2.getScore(), o1.getScore());
                }
            });

            for (int i = 0; i < entitiesList.size(); i++) {
                topics.set(i, (Topic) entitiesList.get(i).getEntity());
            }
        }

        if (equations.size() > 1) {
            entitiesList.clear();
            for (Equation equation: (List<Equation>) equations) {
                entitiesList.add(new ScoredEntity(equation, equation.getName(), query));
            }
            Collections.sort(entitiesList, new Comparator<ScoredEntity>() {
                @Override
                public int compare(ScoredEntity o1, ScoredEntity o2) {
                    return Double.compare(o2.getScore(), o1.getScore());
                }
            });

            for (int i = 0; i < entitiesList.size(); i++) {
                equations.set(i, (Equation) entitiesList.get(i).getEntity());
            }
        }

        // The variables list is rebuilt: matched variables from the query come first, followed by
        // the scored hits in descending order. Hits whose getId() is in the list
        // EquationSolver.collectIds returns for the variables already added are skipped.
        if (variables.size() > 1) {
            entitiesList.clear();
            for (Variable variable: (List<Variable>) variables) {
                entitiesList.add(new ScoredEntity(variable, variable.getName(), query));
            }
            Collections.sort(entitiesList, new Comparator<ScoredEntity>() {
                @Override
                public int compare(ScoredEntity o1, ScoredEntity o2) {
                    return Double.compare(o2.getScore(), o1.getScore());
                }
            });
            variables.clear();
            variables.addAll(matchedVariables);

            List variablesIds = EquationSolver.collectIds(variables);
            for (int i = 0; i < entitiesList.size(); i++) {
                if (!variablesIds.contains(entitiesList.get(i).getEntity().getId())) {
                    variables.add((Variable) entitiesList.get(i).getEntity());
                }
            }
        } else if (variables.isEmpty() || !EquationSolver.collectIds(matchedVariables).contains(((Variable) variables.get(0)).getId())) {
            variables.addAll(0, matchedVariables);
        }

        //Add related topics and equations if there are too few suggestions
        String variablesResult;
        String topicsResult;

        // Fewer than three topics triggers a join from the current variables through
        // equation_variable and equation. It adds topics not yet listed, most-linked first.
        if (topics.size() < 3) {
            // Arrays.toString gives text like "[1, 2]"; the substring below drops the brackets to
            // form the SQL IN list.
            variablesResult = Arrays.toString(EquationSolver.toLongIds(variables));
            topicsResult = Arrays.toString(EquationSolver.toLongIds(topics));

            topics.addAll(SugarRecord.findWithQuery(Topic.class, "SELECT topic.id, topic.name " +
                    "FROM topic INNER JOIN equation ON topic.id=equation.topic " +
                    "INNER JOIN equation_variable ON equation.id=equation_variable.equation " +
                    "WHERE equation_variable.variable IN (" + variablesResult
                    .substring(1, variablesResult.length() - 1) + ")" +
                    "AND topic.id NOT IN (" + topicsResult
                    .substring(1, topicsResult.length() - 1) + ")" +
                    "GROUP BY topic " +
                    "ORDER BY count(topic) DESC"));
        }
        // Fewer than five equations triggers the same kind of join. It selects the columns an
        // Equation row needs and orders by how many current variables each equation uses.
        if (equations.size() < 5) {
            variablesResult = Arrays.toString(EquationSolver.toLongIds(variables));
            String equationsResult = Arrays.toString(EquationSolver.toLongIds(equations));

            equations.addAll(SugarRecord.findWithQuery(Equation.class, "SELECT equation.id, equation.name, equation.display_equation, equation.calculate_equation, equation.topic " +
                    "FROM equation INNER JOIN equation_variable ON equation.id=equation_variable.equation " +
                    "WHERE equation_variable.variable IN (" + variablesResult
                    .substring(1, variablesResult.length() - 1) + ")" +
                    "AND equation.id NOT IN (" + equationsResult
                    .substring(1, equationsResult.length() - 1) + ")" +
                    "GROUP BY equation " +
                    "ORDER BY count(equation) DESC"));
        }
        return this;
    }

    /**
     * Pairs a record with its similarity to the query, computed once at construction so sorting
     * does not recompute edit distances.
     */
    private class ScoredEntity {
        SugarRecord entity;
        double score;

        public ScoredEntity(SugarRecord entity, String name, String query) {
            this.entity = entity;
            this.score = SearchQuery.similarity(name, query);
        }

        public double getScore() {
            return score;
        }

        public SugarRecord getEntity() {
            return entity;
        }
    }

    /**
     * Pairs a matched variable with its index in the filtered query, used for ordering, number
     * binding and target choice.
     */
    private class VariablePosition {
        Variable variable;
        int position;

        public VariablePosition(Variable variable, int position) {
            this.variable = variable;
            this.position = position;
        }

        public int getPosition() {
            return this.position;
        }

        public Variable getVariable() {
            return this.variable;
        }
    }
}
