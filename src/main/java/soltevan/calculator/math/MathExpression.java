/*
 * Turns calculator input text into a tree of MathNode objects. For assignments and declarations it
 * also records a variable name or registers a user function in the Evaluator's function table. The
 * constructor calls init, which checks brackets, splits on the first assignment '=' and on ';',
 * and hands each side to parse. parse works recursively: it strips signs and outer brackets, tries
 * a plain number, inserts implicit multiplications, and splits on binary operators from loosest to
 * tightest binding. Failing that, it tries built-in, user and library functions, suffix operators,
 * graph variables, constants and declared names. The static flags and the Evaluator singleton's
 * tables are shared by every instance, so declarations parsed earlier change how later text is
 * read.
 */
package soltevan.calculator.math;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import soltevan.calculator.util.LibraryDB;
import soltevan.calculator.util.LibraryInfo;

/**
 * Each instance holds one parsed input, and the lists it fills while parsing are read back through
 * the getters after construction.
 */
public class MathExpression {

    /**
     * The square root sign is a key in FUNCTIONS and, unlike the other function names, may be
     * followed directly by its argument with no bracket or space.
     */
    public final static String ROOT = "\u221A";
    /**
     * This is the code attached to a ',' split in operatorCodes, and function codes start right
     * after it at FUNC_BEGIN, so the two ranges do not overlap.
     */
    public final static byte COMMA = 29;

    /**
     * Groups run from loosest to tightest binding: parse tries them in this order and splits at
     * the first group found at bracket depth zero, so 'a+b*c' splits on '+' first. Within a group,
     * two-character symbols come before their one-character prefixes ('>=' before '>') because
     * parseForOperator takes the first symbol in array order that matches. The word operators
     * carry spaces so that names containing 'or' or 'and' are not split.
     */
    public static final String[][] BINARY_OPERATORS = { { " or " }, { " and " }, { ">=", ">", "<=", "<>", "<", "=" },
                    { "+", "-" }, { "*", "/" }, { "^" } };
    /**
     * Maps each built-in function name to its node code; the static block below fills it with
     * consecutive codes from FUNC_BEGIN, 30 up to 54 for the 25 names.
     */
    public static final Map<String, Byte> FUNCTIONS;
    /**
     * Holds parameter counts for built-in functions; a name absent here takes exactly one
     * parameter in parseForFunctions, and rand takes none.
     */
    public static final Map<String, Byte> FUNC_PARAM;

    /**
     * These graph variables are recognised only while includeXY is set; they are matched ignoring
     * case and stored in lowercase.
     */
    public static final String[] VARIABLES = { "x", "y", "z", "r", "\u03B8", "\u03C6", "u", "v" };

    /**
     * Maps each operator symbol to a code; parseForOperator stores the code of the operator that
     * follows each operand on that operand's child link, and the last operand gets 0.
     */
    public static final Map<String, Byte> operatorCodes = new HashMap<String, Byte>(15);
    static {
        operatorCodes.put("+", (byte) 10);
        operatorCodes.put("-", (byte) 11);
        operatorCodes.put("*", (byte) 12);
        operatorCodes.put("/", (byte) 13);
        operatorCodes.put("^", (byte) 14);

        operatorCodes.put(">=", (byte) 15);
        operatorCodes.put(">", (byte) 16);
        operatorCodes.put("<=", (byte) 17);
        operatorCodes.put("<>", (byte) 18);
        operatorCodes.put("<", (byte) 19);
        operatorCodes.put("=", (byte) 20);

        operatorCodes.put(" and ", (byte) 21);
        operatorCodes.put(" or ", (byte) 22);

        operatorCodes.put(",", COMMA);
    }
    private final static byte FUNC_BEGIN = 30;
    static {
        // The post-increment hands out one code per name in insertion order, so reordering these
        // lines changes the codes.
        byte curCode = FUNC_BEGIN;

        FUNCTIONS = new HashMap<String, Byte>(30);

        FUNCTIONS.put("asin", curCode++);
        FUNCTIONS.put("acos", curCode++);
        FUNCTIONS.put("atan2", curCode++);
        FUNCTIONS.put("atan", curCode++);

        FUNCTIONS.put("exp", curCode++);
        FUNCTIONS.put("log", curCode++);
        FUNCTIONS.put("ln", curCode++);

        FUNCTIONS.put("abs", curCode++);
        FUNCTIONS.put("rootn", curCode++);
        FUNCTIONS.put(ROOT, curCode++);

        FUNCTIONS.put("ceil", curCode++);
        FUNCTIONS.put("floor", curCode++);
        FUNCTIONS.put("max", curCode++);
        FUNCTIONS.put("min", curCode++);
        FUNCTIONS.put("int", curCode++);
        FUNCTIONS.put("round", curCode++);
        FUNCTIONS.put("sign", curCode++);

        FUNCTIONS.put("sinh", curCode++);
        FUNCTIONS.put("cosh", curCode++);
        FUNCTIONS.put("tanh", curCode++);

        FUNCTIONS.put("fraction", curCode++);
        FUNCTIONS.put("rand", curCode++);

        FUNCTIONS.put("sin", curCode++);
        FUNCTIONS.put("cos", curCode++);
        FUNCTIONS.put("tan", curCode++);
    }

    static {
        FUNC_PARAM = new HashMap<String, Byte>(6);
        FUNC_PARAM.put("atan2", (byte) 2);
        FUNC_PARAM.put("rootn", (byte) 2);
        FUNC_PARAM.put("max", (byte) 2);
        FUNC_PARAM.put("min", (byte) 2);
        FUNC_PARAM.put("rand", (byte) 0);
    }

    /**
     * Sets the static parsing flags for all instances created afterwards; expressions already
     * parsed are not affected.
     */
    public static void init(boolean implicitAllowed, boolean xyAllowed, boolean autoDeclare) {
        MathExpression.includeXY = xyAllowed;
        MathExpression.autoDeclare = autoDeclare;
    }

    /**
     * When true, names from VARIABLES parse as graph variables and cannot be used as user variable
     * or function names.
     */
    private static boolean includeXY = false;
    /**
     * When true, unknown names are accepted and recorded in newExpressionNames instead of raising
     * a 'not declared' error.
     */
    private static boolean autoDeclare = true;

    /**
     * Holds undeclared names met while parsing with autoDeclare on: plain names as they are, and
     * calls as a generated signature such as 'g(x,y)'.
     */
    private final ArrayList<String> newExpressionNames = new ArrayList<String>(3);
    /**
     * Holds graph variables referenced, in lowercase; a name is appended on every occurrence, so
     * it can appear more than once.
     */
    private final ArrayList<String> usedValidVariables = new ArrayList<String>(3);

    /**
     * Holds names taken from the variable table, auto-declared names and user functions called;
     * function names are appended without a duplicate check.
     */
    private final ArrayList<String> usedVariables = new ArrayList<String>();

    /**
     * Keeps the input text exactly as given, before trimming or rewriting; getEquationStr and
     * toString return it.
     */
    private final String orgEquationStr;
    /**
     * Lists the graph variables allowed for this graph type; null allows every entry in VARIABLES.
     */
    private ArrayList<String> validVariables = null;

    /**
     * Root of the parsed tree; it stays null for empty input or '()'.
     */
    private MathNode expression = null;

    /**
     * Parameter names of a declared function; they are set before the body is parsed so that those
     * names become parameter nodes.
     */
    private ArrayList<String> paramList = null;

    /**
     * Parsed text after ';' in a function declaration, or null.
     */
    private MathNode condition = null;

    /**
     * Name of the assigned variable or declared function; null for plain expressions and
     * equations.
     */
    private String name = null;

    private String resultStr = "...";

    private boolean isVariable = false;
    private boolean isFunction = false;
    private boolean isEquation = false;

    /**
     * Set when the input starts with a doubled operator or contains '~', meaning it refers to the
     * previous result.
     */
    private boolean isUsingPreviousEquation = false;

    public MathNode getExpression() {
        return expression;
    }

    public MathNode getCondition() {
        return condition;
    }

    /**
     * Parses plain input with every graph variable allowed and '=' permitted.
     */
    public MathExpression(String equationStr) {
        this(equationStr, null, false, true);
    }

    public MathExpression(String expStr, ArrayList<String> validVariables) {
        this(expStr, validVariables, false, true);
    }

    /**
     * When implicitAllowed is false, any '=' character is rejected before parsing begins,
     * including the one in '>=' or '<='.
     */
    public MathExpression(String expStr, ArrayList<String> validVariables, boolean isEquation, boolean implicitAllowed) {
        this.orgEquationStr = expStr;
        this.validVariables = validVariables;
        if (!implicitAllowed && expStr.indexOf('=') != -1) {
            throw new RuntimeException("Equal(=) sign cannot be used in non-implicit graph equation!");
        }
        init(expStr, isEquation);
    }

    /**
     * Sorts the trimmed input into expression, variable assignment, function declaration or
     * equation, and fills the matching fields; errors surface as RuntimeExceptions with readable
     * messages.
     */
    private void init(String expStr, boolean isEquation) {
        this.isUsingPreviousEquation = false;

        expStr = expStr.trim();
        if (expStr.equals("") || expStr.equals("()")) {
            return;
        }
        // Bracket balance is checked on the whole input first, so an unbalanced input gets its own
        // message before any split is attempted.
        checkBrackets(expStr);
        // Only the first '=' is examined; when it belongs to '>=' or '<=' the input is a
        // comparison, not an assignment, so 'x>=1' parses as one expression.
        int equalIndex = expStr.indexOf('=');
        if (equalIndex > 0) {
            char lastChar = expStr.charAt(equalIndex - 1);
            if (lastChar == '<' || lastChar == '>') {
                equalIndex = -1;
            }
        }
        String leftStr = null;
        String rightStr = null;

        int condIndex = expStr.indexOf(';');
        // A ';' is accepted only after the '=' of a declaration, as in 'f(x)=x; x>0'; a ';' with
        // no '=', or before it, is an error.
        if ((equalIndex == -1 && condIndex != -1) || (condIndex != -1 && equalIndex > condIndex)) {
            throw new RuntimeException(
                            "The condition symbol ; is only valid when declaring new functions. It must be at the end of declared function and before the condition.");
        }

        if (equalIndex == -1) {
            // A leading doubled operator applies the rest to the previous result: '**2' becomes
            // '~*2', and '~' parses as a reference to that result.
            if (expStr.startsWith("++") || expStr.startsWith("--") || expStr.startsWith("**") || expStr.startsWith("//")
                            || expStr.startsWith("^^")) {
                expStr = "~" + expStr.substring(1);
                this.isUsingPreviousEquation = true;
            }
            expression = parse(expStr);
        } else {
            leftStr = expStr.substring(0, equalIndex).trim();
            rightStr = expStr.substring(equalIndex + 1).trim();

            if (leftStr.equals("")) {
                throw new RuntimeException("Missing left side of = operator.");
            } else if (rightStr.equals("")) {
                throw new RuntimeException("Missing right side of = operator.");
            } else if (isEquation) {
                parseEquation(leftStr, rightStr);
                return;
            } else if (isValidVarName(leftStr)) { // Simple
                this.isVariable = true;
                this.name = leftStr;

                checkNameConflictWithXYZ(name);
                expression = parse(rightStr);
            } else {
                int braketIndex = leftStr.indexOf('(');
                // A declaration needs a name followed by one bracket group that closes at the very
                // end of the left side: 'f(a, b)' qualifies, while 'f(a)+1' falls through to an
                // equation.
                if (braketIndex != -1 && indexOfClosingBraket(leftStr.substring(braketIndex)) == leftStr.substring(braketIndex).length() - 1) {
                    this.isFunction = true;
                    this.name = leftStr.substring(0, braketIndex);

                    if (!isValidVarName(name)) {
                        throw new RuntimeException("Invalid function name: " + name); //$NON-NLS-1$
                    }

                    checkNameConflictWithXYZ(name);

                    String parameters = leftStr.substring(braketIndex).trim();

                    if (indexOfClosingBraket(parameters) == parameters.length() - 1) {
                        parameters = parameters.trim();
                        if (parameters.equals("()")) {
                            throw new RuntimeException("New functions need at least one parameter: " + leftStr);
                        } else {
                            // count ends as the number of parameters: it is bumped after each name
                            // that ends in a comma, and the text after the last comma is the final
                            // name. For '(a, b)', 'a' is taken at count 1 and 'b' at count 2.
                            int count = 1;
                            int numOfParameters = countComma(parameters) + 1;
                            paramList = new ArrayList<String>(numOfParameters);
                            // Strip the outer brackets so only the comma-separated names remain.
                            parameters = parameters.substring(1, parameters.length() - 1);

                            int index;
                            while ((index = parameters.indexOf(',')) != -1) {
                                String param = parameters.substring(0, index).trim();
                                if (param.length() == 0) {
                                    throw new RuntimeException("Missing name for " + (count) + "th parameter.");
                                } else if (!isValidVarName(param)) {
                                    throw new RuntimeException("Invalid name for " + (count) + "th parameter: " + param);
                                }

                                paramList.add(param);
                                parameters = parameters.substring(index + 1).trim();

                                count++;
                            }

                            if (parameters.length() == 0) {
                                throw new RuntimeException("Missing name for " + (count) + "th parameter.");
                            } else if (!isValidVarName(parameters)) {
                                throw new RuntimeException("Invalid name for " + (count) + "th parameter: " + parameters);
                            }

                            parameters = parameters.trim();
                            paramList.add(parameters);

                            // The function is registered before its body and condition are parsed,
                            // so the body can call it by name through parseForCustomFunctions;
                            // each declaration under the same name is appended to that name's
                            // list.
                            ArrayList<FuncInfo> newExpressionFuncs = Evaluator.getInstance().getFuncTable().get(name);
                            if (newExpressionFuncs == null) {
                                newExpressionFuncs = new ArrayList<FuncInfo>();
                                Evaluator.getInstance().getFuncTable().put(name, newExpressionFuncs);
                            }
                            newExpressionFuncs.add(new FuncInfo(this, count));

                            // The condition is the text after the first ';' on the right side; it
                            // is parsed before the body, with the parameter names already known.
                            int conditionIndex = rightStr.indexOf(';');

                            if (conditionIndex != -1) {
                                String conditionStr = rightStr.substring(conditionIndex + 1).trim();
                                rightStr = rightStr.substring(0, conditionIndex).trim();
                                condition = parse(conditionStr);
                            }

                            expression = parse(rightStr);
                        }
                    } else {
                        // If the bracket group does not end the left side, the input is treated as
                        // an equation.
                        parseEquation(leftStr, rightStr);
                    }
                } else {
                    // A left side that is neither a plain name nor a name followed by one bracket
                    // group is treated as an equation.
                    parseEquation(leftStr, rightStr);
                }
            }
        }
    }

    /**
     * Only acts when includeXY is set; a name equal to a graph variable, ignoring case (such as
     * 'X'), is refused because parse would read it as that variable.
     */
    public void checkNameConflictWithXYZ(String name2) {
        if (includeXY) {
            for (String variable : VARIABLES) {
                if (variable.equalsIgnoreCase(name2)) {
                    throw new RuntimeException("Invalid function name: " + name2 + "\nPlease try a different name.");
                }
            }
        }
    }

    /**
     * Turns 'left = right' into the single tree right-(left), which is zero where the equation
     * holds: 'y^2 = x' gives 'x-(y^2)'. Each side is parsed on its own first, so an error is
     * reported against the side that has it and the names used get recorded.
     */
    private void parseEquation(String left, String right) {
        this.name = null;

        parse(left);
        parse(right);

        // The brackets keep the left side's signs together, so 'a+b' on the left gives '-(a+b)'
        // rather than '-a+b'.
        this.expression = parse(right + "-(" + left + ")");

        isFunction = false;

        if (right.trim().isEmpty()) {
            isEquation = false;
        } else {
            isEquation = true;
            isFunction = false;
            isVariable = false;
        }
    }

    /**
     * Recursive core of the parser: it returns the node for one piece of text, trying forms from
     * most to least specific. It returns null when autoDeclare records a call of an undeclared
     * function.
     */
    private MathNode parse(String expressionString) {
        boolean negate = false;
        boolean percentage = false;
        boolean factorial = false;

        // A complete number is tried before any rewriting; all flags are still false here.
        MathNode node = parseForNumber(expressionString, negate, percentage, factorial);
        if (node != null) {
            return node;
        } else {
            boolean bracketsRemoved = false;
            boolean stripped = true;

            // Peels off leading minus signs and enclosing brackets in any mix until neither
            // remains, as in '-(-(3))'; each minus flips negate.
            while (stripped) {
                stripped = false;

                if (expressionString.startsWith("-")) {
                    if (bracketsRemoved) { // a sign inside the brackets belongs to what they hold
                        // For '-(-3+x)', the outer '-' sets negate and the brackets go, then
                        // '-3+x' is parsed again: the inner minus stays on 3 alone, and negate is
                        // combined onto the whole sum by XOR.
                        node = parse(expressionString);
                        node.setNegate(node.isNegate() != negate);
                        return node;
                    }
                    expressionString = expressionString.substring(1);
                    negate = !negate;
                    stripped = true;
                }

                for (;;) {
                    String temp = removeBrackets(expressionString);
                    if (expressionString.equals(temp)) {
                        break;
                    } else {
                        expressionString = temp;
                        bracketsRemoved = true;
                        stripped = true;
                    }
                }
            }

            // Retry the number after stripping, so '(5)' or '-5' becomes a number node.
            node = parseForNumber(expressionString, negate, percentage, factorial);
            if (node != null) {
                return node;
            } else {
                // Implicit products are made explicit before splitting on operators, so '2x+1'
                // splits into '2*x' and '1'.
                expressionString = addMultiplications(expressionString);

            }

            if (bracketsRemoved == false) {
                if (expressionString.startsWith("-")) {
                    expressionString = expressionString.substring(1);
                    negate = !negate;
                }
            }

            // Groups are tried loosest first, so the first group that splits at bracket depth zero
            // becomes this node's operator.
            for (int i = 0; i < BINARY_OPERATORS.length; i++) {
                node = parseForOperator(BINARY_OPERATORS[i], expressionString);
                if (node != null) {
                    // Without enclosing brackets, a leading minus belongs to the first operand of
                    // 'or', 'and', comparisons and '+'/'-', so '-2+3' is (-2)+3. For '*', '/' and
                    // '^' the minus stays on the whole node, so '-2^2' is -(2^2) = -4.
                    if (i <= 3 && bracketsRemoved == false) {
                        MathNode left = node.getChildren().get(0);
                        if (left != null) {
                            left.setNegate(negate);
                        }

                        negate = false;
                    }

                    break;
                }
            }

            if (node != null) {
                node.setNegate(negate);
            } else if (paramList != null && paramList.contains(expressionString)) {
                return new MathNode(expressionString, negate, percentage, factorial);
            } else if ((node = parseForFunctions(expressionString)) != null) {
                node.setNegate(negate);
            } else if ((node = parseForCustomFunctions(expressionString)) != null) {
                node.setNegate(negate);
            } else {
                int index = indexOfBracketOrSpace(expressionString);

                // If a library entry has the called name, each of its definition strings is parsed
                // as a MathExpression, which registers any function declarations among them, and
                // the user-function lookup is then retried.
                if (index != -1 && parseForLibraryFunctions(expressionString.substring(0, index), false)) {
                    node = parseForCustomFunctions(expressionString);

                    if (node != null) {
                        node.setNegate(negate);
                        return node;
                    }
                }

                // Suffix operators: '50%' parses '50' and flags percentage, and '5!' parses '5'
                // and flags factorial; a repeated suffix or one with no operand throws in
                // endsWithOperator.
                String str = endsWithOperator(expressionString, "%");

                if (str != null) {
                    percentage = true;
                    node = parse(str);
                    node.setNegate(negate);
                    node.setPercentage(percentage);
                    node.setFactorial(factorial);

                    return node;
                }

                str = endsWithOperator(expressionString, "!");

                if (str != null) {
                    factorial = true;

                    node = parse(str);
                    node.setNegate(negate);
                    node.setPercentage(percentage);
                    node.setFactorial(factorial);

                    return node;
                }

                if (includeXY) {
                    for (int i = 0; i < VARIABLES.length; i++) {
                        if (VARIABLES[i].equalsIgnoreCase(expressionString)) {
                            // Restricted graph types pass validVariables, and a graph variable
                            // outside that list is an error.
                            if (validVariables != null && !validVariables.contains(expressionString.toLowerCase())) {
                                throw new RuntimeException("Variable " + expressionString + " cannot be used in this graphs type.");
                            }

                            usedValidVariables.add(expressionString.toLowerCase());

                            return new MathNode(expressionString.toLowerCase(), negate, percentage, factorial);
                        }
                    }
                }

                // '~' stands for the previous result, while 'pi' and 'e' become constant nodes
                // whose values come from the evaluator's math object.
                if (expressionString.equals("~")) {
                    isUsingPreviousEquation = true;
                    return new MathNode(expressionString, negate, percentage, factorial);
                } else if (expressionString.equals("pi")) {
                    return new MathNode(expressionString, negate, percentage, factorial, Evaluator.getInstance().getMath().pi());
                } else if (expressionString.equals("e")) {
                    return new MathNode(expressionString, negate, percentage, factorial, Evaluator.getInstance().getMath().exp(null));
                }

                // Library entries with this name are evaluated now, before the variable table is
                // consulted.
                parseForLibraryFunctions(expressionString, true);

                Object obj = Evaluator.getInstance().getVarTable().get(expressionString);

                if (obj != null) { // at least one is found
                    if (!usedVariables.contains(expressionString)) {
                        usedVariables.add(expressionString);
                    }

                    node = new MathNode(expressionString, negate, percentage, factorial);
                } else if ((node = parseForNumber(expressionString, negate, percentage, factorial)) != null) {
                } else if (autoDeclare) {
                    // With autoDeclare, an unknown name is accepted; a name followed by '(' or a
                    // space is taken as a call of an undeclared function.
                    index = indexOfBracketOrSpace(expressionString);

                    if (index == -1) {
                        if (paramList != null && paramList.contains(expressionString)) {
                            return new MathNode(expressionString, negate, percentage, factorial);
                        } else if (isValidVarName(expressionString)) {
                            if (!usedVariables.contains(expressionString)) {
                                usedVariables.add(expressionString);
                            }

                            // Only names still missing from the variable table are reported as
                            // new.
                            if (Evaluator.getInstance().getVarTable().get(expressionString) == null) {
                                if (!newExpressionNames.contains(expressionString)) {
                                    newExpressionNames.add(expressionString);
                                }
                            }

                            node = new MathNode(expressionString, negate, percentage, factorial);

                        } else {
                            throw new RuntimeException("'" + expressionString + "' is not a valid variable name!\n"
                                            + "Valid names should start with a letter and not contain special characters.");
                        }
                    } else {
                        String name = expressionString.substring(0, index);

                        if (isValidVarName(name)) {
                            // The signature is generated from the argument count: 'g(1,2)' has one
                            // top-level comma, giving 'g(x,y)'. Three or more commas switch to
                            // letters starting at 'a', so four arguments give 'g(a,b,c,d)'.
                            int numOfParameters = countComma(expressionString.substring(index));

                            char c = (numOfParameters < 3) ? 'x' : 'a';
                            char[] params = new char[1 + numOfParameters * 2];
                            for (int i = 0; i < numOfParameters * 2; i += 2) {
                                params[i] = c++;
                                params[i + 1] = ',';
                            }
                            params[params.length - 1] = c;

                            newExpressionNames.add(name + '(' + (new String(params)) + ')');
                            // No node is built for the call, so the caller receives null.
                            node = null;
                        } else {
                            throw new RuntimeException("'" + name + "' is not a valid function name!\n"
                                            + "Valid names should start with a letter and not contain special characters.");
                        }
                    }
                } else {
                    throw new RuntimeException("'" + expressionString + "' is not declared!");
                }

            }

            return node;
        }
    }

    /**
     * Returns the index of whichever comes first, the first '(' or the first space, or -1 if
     * neither occurs; the result is used to cut a function name off its arguments.
     */
    private int indexOfBracketOrSpace(String expressionString) {
        int bracketIndex = expressionString.indexOf('(');
        int spaceIndex = expressionString.indexOf(' ');

        if (spaceIndex != -1 && (bracketIndex == -1 || spaceIndex < bracketIndex)) {
            return spaceIndex;
        } else {
            return bracketIndex;
        }
    }

    /**
     * Returns the trimmed operand with one trailing symbol removed, or null if str does not end
     * with symbol: '5 !' gives '5', while '!' alone or '5!!' throws.
     */
    private String endsWithOperator(String str, String symbol) {
        str = str.trim();
        if (str.endsWith(symbol)) {
            str = str.substring(0, str.length() - 1);
            if (str.trim().equals("")) {
                throw new RuntimeException("There must be a value before operator " + symbol);
            }

            str = str.trim();
            if (str.endsWith(symbol)) {
                throw new RuntimeException("The " + symbol + " sign is repeated twice or more in " + str + symbol + ". Remove the extras!");
            } else {
                return str;
            }
        } else {
            return null;
        }
    }

    /**
     * Parses the whole text as a number using the default locale's format, so decimal and grouping
     * separators follow that locale; the BigDecimal is handed to the evaluator's math object.
     */
    private MathNode parseForNumber(String expressionString, boolean negate, boolean percentage, boolean factorial) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.setParseBigDecimal(true);

        ParsePosition pos = new ParsePosition(0);
        BigDecimal number = (BigDecimal) df.parse(expressionString.toUpperCase(), pos);

        // Succeeds only when the parse consumed every character: '12' gives a node, but '12x'
        // parses 12 and stops at index 2, so null is returned.
        if (number != null && pos.getIndex() == expressionString.length()) {
            return new MathNode(expressionString, negate, percentage, factorial, Evaluator.getInstance().getMath().createNumber(number));
        } else {
            return null;
        }
    }

    /**
     * Looks the name up in LibraryDB and parses each stored definition as a MathExpression. With
     * setVars, each one is also evaluated, and an NAResultException is printed rather than thrown.
     * Returns whether the library knows the name.
     */
    private boolean parseForLibraryFunctions(String expressionString, boolean setVars) {
        boolean isFunction = false;
        LibraryInfo libInfo = LibraryDB.getInstance().getFunction(expressionString);
        if (libInfo != null) {
            isFunction = true;
            for (String func : libInfo.getFunctionsAsArray()) {
                MathExpression expression = new MathExpression(func);

                if (setVars) {
                    try {
                        Evaluator.getInstance().evaluate(expression, false);
                    } catch (NAResultException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return isFunction;
    }

    private String addMultiplications(String expressionString) {

        // Insert '*' between a leading number and a following letter or root sign

        char c1 = expressionString.charAt(0);
        // First pass: a leading run of digits and dots followed by a letter or root sign gets a
        // '*', so '2x' becomes '2*x' and '3√4' becomes '3*√4'. Only the start of the text is
        // examined.
        if (c1 == '.' || Character.isDigit(c1)) {

            int index = 0;
            while (index < expressionString.length() && (Character.isDigit(expressionString.charAt(index)) || expressionString.charAt(index) == '.')) {
                index++;
            }

            if (index != expressionString.length()) {
                char c2 = expressionString.charAt(index);

                if (Character.isLetter(c2) || c2 == '\u221A') {
                    expressionString = expressionString.substring(0, index) + "*" + expressionString.substring(index);
                }
            }
        }

        String result = "";
        int index = -1;
        String temp = expressionString;

        // Second pass: walks each top-level bracket group, while result accumulates the rewritten
        // text up to the end of the last group handled.
        while ((index = temp.indexOf('(')) != -1) {
            String str = result + temp.substring(0, index);

            if (str.length() == 0) {
            } else {
                boolean noMultiplication = false;

                // No '*' goes before a bracket that opens a call, that is, when the text ends in a
                // built-in name (compared in lower case) or in a name from the function table.
                for (String function : FUNCTIONS.keySet()) {
                    if (str.toLowerCase().endsWith(function)) {
                        noMultiplication = true;
                    }
                }

                for (String newExpressionName : Evaluator.getInstance().getFuncTable().keySet()) {
                    if (str.endsWith(newExpressionName)) {
                        noMultiplication = true;
                    }
                }

                char c = str.charAt(str.length() - 1);

                if (!noMultiplication) {
                    // '2(3)' becomes '2*(3)'.
                    if (Character.isDigit(c)) {
                        str = str + "*";
                    } else if (Character.isLetter(c)) {
                        // The loop rebuilds the entire accumulated text, so a letter triggers '*'
                        // only when the whole prefix is a known variable or, with includeXY, a
                        // graph variable: 'a(b)' with a declared becomes 'a*(b)'.
                        String varName = c + "";
                        for (int i = str.length() - 2; i >= 0; i--) {
                            varName = str.charAt(i) + varName;
                        }

                        if (Evaluator.getInstance().getVarTable().containsKey(varName)) {
                            str = str + "*";
                        } else if (includeXY) {
                            for (String variable : VARIABLES) {
                                if (varName.equals(variable)) {
                                    str = str + "*";
                                    break;
                                }
                            }
                        }
                    }
                }

            }

            String bracketPart = temp.substring(index);

            // The whole bracket group is copied unchanged; its inside is rewritten later, when
            // parse reaches it.
            int end = indexOfClosingBraket(bracketPart);
            result = str + bracketPart.substring(0, end + 1);
            temp = bracketPart.substring(end + 1);

            if (temp.length() != 0) {
                c1 = temp.charAt(0);
                // A bracket group directly followed by '(', a digit or a letter is multiplied:
                // '(1)(2)' becomes '(1)*(2)' and '(2)x' becomes '(2)*x'.
                if (c1 == '(' || Character.isDigit(c1) || Character.isLetter(c1)) {
                    result += "*";
                }
            }
        }

        // add parts with no '('
        result += temp;
        return result;
    }

    /**
     * Accepts a trimmed, non-empty name that starts with a Unicode identifier-start character and
     * continues with identifier-part characters: 'x1' passes, while '1x', 'a b' and 'a-b' fail.
     */
    private boolean isValidVarName(String variableName) {
        variableName = variableName.trim();
        if (variableName.length() == 0) {
            return false;
        } else if (!Character.isUnicodeIdentifierStart(variableName.charAt(0))) {
            return false;
        } else {
            for (int i = 1; i < variableName.length(); i++) {
                if (!Character.isUnicodeIdentifierPart(variableName.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Splits text at every occurrence, at bracket depth zero, of any symbol in one precedence
     * group, and returns null if none occurs. Each piece before a symbol is parsed and added as a
     * child under that symbol's code, and the final piece gets code 0: '1-2+3' yields children 1
     * ('-'), 2 ('+') and 3 (0).
     */
    private MathNode parseForOperator(String[] operators, String expressionString) {
        MathNode node = null;
        int lastIndex = 0;

        String sign = "";

        for (int i = 0; i < expressionString.length(); i++) {
            String str = expressionString.substring(i);

            if (str.charAt(0) == '(') {
                // Skip a bracket group whole so that operators inside it do not split at this
                // level.
                i += indexOfClosingBraket(str);
            } else {
                for (int j = 0; j < operators.length; j++) {
                    sign = operators[j];
                    // At the end of the text, ' and' and ' or' are matched without their trailing
                    // space, so 'x and' splits and then reports a missing right side.
                    if (str.length() < sign.length() && sign.endsWith(" ")) {
                        sign = sign.substring(0, sign.length() - 1);
                    }

                    if (str.startsWith(sign)) {
                        String expStr = expressionString.substring(lastIndex, i).trim();

                        // A '-' with nothing before it in the current piece, or right after + - *
                        // / ^, is a sign rather than subtraction: for '2*-3', the '+'/'-' group
                        // finds no split and the '*' group yields 2 and -3.
                        if (sign.equals("-")) {
                            if (expStr.length() == 0) {
                                continue;
                            } else {
                                char c = expStr.charAt(expStr.length() - 1);
                                if (c == '+' || c == '-' || c == '*' || c == '/' || c == '^') {
                                    continue;
                                }
                            }
                        }

                        if (node == null) {
                            node = new MathNode(expressionString);
                        }

                        if (expStr.trim().equals("")) {
                            throw new RuntimeException("Missing left side of the " + sign + " operator: " + expressionString);
                        } else {
                            if (expStr.trim().equals("")) {
                                throw new RuntimeException("Missing left side of the " + sign + " operator: " + expressionString);
                            }

                            byte code = operatorCodes.get(sign);
                            MathNode previousNode = parse(expStr);
                            node.addChild(previousNode, code);

                            // Advance past the symbol; the loop's own i++ supplies the last step.
                            lastIndex = i + sign.length();
                            i += sign.length() - 1;
                            break;
                        }
                    }
                }
            }

        }

        if (node != null) {
            // The text after the last symbol is the final operand; if it is empty, the operator
            // had no right side.
            String part = expressionString.substring(lastIndex);
            if (part.trim().equals("")) {
                throw new RuntimeException("Missing right side of the " + sign + " operator: " + expressionString);
            }

            byte code = 0;
            MathNode previousNode = parse(part);
            node.addChild(previousNode, code);
        }

        return node;
    }

    /**
     * Matches built-in function names as a prefix, checks the argument count, and returns a node
     * with one child that holds the arguments under the function's code, or null if no built-in
     * applies.
     */
    private MathNode parseForFunctions(String expressionString) {
        int maxLen = 0;
        String funcName = null;

        // Select the longest function name if there are multiple matches
        // e.g. sinh is chosen over sin
        for (String str : FUNCTIONS.keySet()) {
            if (expressionString.startsWith(str)) {
                int currentLen = str.length();
                if (maxLen < currentLen) {
                    maxLen = currentLen;
                    funcName = str;
                }
            }
        }

        if (funcName == null) {
            return null;
        } else {
            final Byte funcCode = FUNCTIONS.get(funcName);
            if (funcCode != null) {
                Byte val = FUNC_PARAM.get(funcName);

                byte numOfParameters = (val != null) ? val : 1;

                String parameters = expressionString.substring(funcName.length());
                // A name followed by another letter, as in 'single', is not this function, so null
                // lets parse try other forms; the root sign alone gets a space, so '√16' reads as
                // '√ 16'.
                if (!parameters.startsWith("(") && !parameters.startsWith(" ") && !parameters.trim().equals("")) {
                    // only the root sign may be followed directly by its argument
                    if (funcName.equals(ROOT)) {
                        parameters = " " + parameters;
                    } else {
                        return null;
                    }
                }

                // The argument text runs to the matching ')' or, for an unbracketed argument, to
                // the end of a run of letters, digits, spaces, commas and dots.
                parameters = (parameters.trim().equals("")) ? "()" : parameters.substring(0, indexOfClosingBraket(parameters) + 1).trim();

                // count comma
                int count = (parameters.equals("()")) ? 0 : countComma(parameters) + 1;

                if (count != numOfParameters) {
                    throw new RuntimeException("Wrong number of parameters. Function '" + funcName + "' takes " + numOfParameters + " parameter"
                                    + ((numOfParameters > 1) ? "s" : "") + ".");
                }

                MathNode mathNode = new MathNode(expressionString);

                parameters = removeBrackets(parameters);

                // A zero-argument call still gets a child, the number 0, so the function node has
                // one child in each case; several arguments become one comma-split node.
                if (count == 0) {
                    mathNode.addChild(parse("0"), funcCode);
                } else if (count == 1) {
                    mathNode.addChild(parse(parameters), funcCode);
                } else {
                    mathNode.addChild(parseForOperator(new String[] { "," }, parameters), funcCode);
                }

                return mathNode;
            } else {
                return null;
            }
        }
    }

    /**
     * Removes one pair of outer brackets only when the first '(' closes at the last character:
     * '(1+2)' becomes '1+2', but '(1)+(2)' is returned trimmed and unchanged. The trimmed text
     * must not be empty.
     */
    private String removeBrackets(String expressionString) {
        expressionString = expressionString.trim();
        if (expressionString.charAt(0) == '(' && indexOfClosingBraket(expressionString) == expressionString.length() - 1) {
            expressionString = expressionString.substring(1, expressionString.length() - 1);
        }
        return expressionString;
    }

    /**
     * Handles calls of functions in the evaluator's function table, and returns null when the name
     * before '(' or a space is not found there.
     */
    private MathNode parseForCustomFunctions(String expressionString) {
        int index = indexOfBracketOrSpace(expressionString);
        if (index == -1) {
            index = expressionString.length();
        }

        String name = expressionString.substring(0, index).trim();
        ArrayList<FuncInfo> funcInfoList = Evaluator.getInstance().getFuncTable().get(name);

        if (funcInfoList != null) {
            // The expected argument count comes from the first registered definition of the name.
            int numOfParameters = funcInfoList.get(0).getNumOfParameters();
            final int nameLength = name.length();

            // A known function name must be followed by '(' or a space; a bare 'f' throws instead
            // of being read as a variable.
            if ((nameLength < expressionString.length()) && (expressionString.charAt(nameLength) == '(' || expressionString.charAt(nameLength) == ' ')) {
                String parameters = expressionString.substring(nameLength, nameLength + indexOfClosingBraket(expressionString.substring(nameLength)) + 1)
                                .trim();
                int paramCount = countComma(parameters) + 1;
                // User functions need at least one argument, so '()' is refused even though
                // counting commas would give one.
                if (paramCount != numOfParameters || (parameters.equals("()"))) {
                    throw new RuntimeException("Wrong number of parameters. Function '" + name + "' takes " + numOfParameters + " parameter"
                                    + ((numOfParameters > 1) ? "s" : "") + ".");
                } else {
                    MathNode mathNode = new MathNode(expressionString);

                    parameters = removeBrackets(parameters);

                    if (numOfParameters == 1) {
                        mathNode.addChild(parse(parameters), (byte) 0);
                    } else {
                        mathNode.addChild(parseForOperator(new String[] { "," }, parameters), (byte) 0);
                    }
                    // All definitions under the name are attached, and the child carries code 0.
                    mathNode.setFunctions(funcInfoList);

                    usedVariables.add(name);
                    return mathNode;
                }
            } else {
                throw new RuntimeException("Opening braket expected after the function '" + name + "'");
            }
        } else {
            return null;
        }
    }

    /**
     * Works in two modes. For text starting with '(', it returns the index of the matching ')' and
     * throws if there is none: '(a(b))c' gives 5. Otherwise it returns the index just before the
     * first character at depth zero that is not a letter, digit, space, comma or dot, or the last
     * index if there is none: ' 16+1' gives 2.
     */
    private int indexOfClosingBraket(String expressionString) {
        boolean startsWithBraket = (expressionString.charAt(0) == '(');
        int braketCount = 0;

        for (int i = 0; i < expressionString.length(); i++) {
            char c = expressionString.charAt(i);

            switch (c) {
                case '(':
                    braketCount++;
                    break;
                case ')':
                    braketCount--;
                    if (startsWithBraket && braketCount == 0) {
                        return i;
                    }
                    break;
                default:
                    if (!startsWithBraket) {
                        if (braketCount == 0) {
                            if (c == ' ' || c == ',' || c == '.' || Character.isLetterOrDigit(c)) {
                                continue;
                            } else {
                                return i - 1;
                            }
                        }
                    }
            }
        }

        if (startsWithBraket) {
            throw new RuntimeException("Missing closing braket in: " + expressionString);
        } else {
            return expressionString.length() - 1;
        }
    }

    /**
     * Throws when brackets are unbalanced, quoting from the most recent top-level '(': '(1+2))'
     * fails at its last character with the too-many message, and '((1)' reports everything from
     * index 0.
     */
    private void checkBrackets(String expressionString) {
        int braketCount = 0;
        int startParenthesisIndex = 0;

        for (int i = 0; i < expressionString.length(); i++) {
            char c = expressionString.charAt(i);
            if (c == '(') {
                if (braketCount == 0) {
                    startParenthesisIndex = i;
                }
                braketCount++;
            } else if (c == ')') {
                braketCount--;
                if (braketCount < 0) {
                    throw new RuntimeException("Too many closing brackets in: " + expressionString.substring(startParenthesisIndex, i + 1));
                }
            }
        }

        if (braketCount != 0) {
            throw new RuntimeException("Missing closing braket in: " + expressionString.substring(startParenthesisIndex));
        }
    }

    /**
     * Counts commas at depth zero, skipping nested bracket groups; a leading '(' is taken together
     * with the last character as the outer pair, and both are dropped: '(a,(b,c))' gives 1.
     */
    private int countComma(String str) {
        if (str.charAt(0) == '(') {
            str = str.substring(1, str.length() - 1);
        }

        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '(') {
                i += indexOfClosingBraket(str.substring(i));
            } else if (str.charAt(i) == ',') {
                count++;
            }
        }
        return count;
    }

    public ArrayList<String> getParamList() {
        return paramList;
    }

    public void setParamList(ArrayList<String> paramList) {
        this.paramList = paramList;
    }

    public String getName() {
        return name;
    }

    public boolean isFunction() {
        return isFunction;
    }

    public boolean isVariable() {
        return isVariable;
    }

    /**
     * These getters return the live internal lists, not copies.
     */
    public ArrayList<String> getNewExpressionNames() {
        return newExpressionNames;
    }

    public ArrayList<String> getUsedVariables() {
        return usedVariables;
    }

    public String getEquationStr() {
        return orgEquationStr;
    }

    public boolean isEquation() {
        return isEquation;
    }

    public ArrayList<String> getUsedValidVariables() {
        return usedValidVariables;
    }

    @Override
    public String toString() {
        return orgEquationStr;
    }

    /**
     * Replaces the '...' placeholder text that getResultStr returns.
     */
    public void setResultText(String resultString) {
        this.resultStr = resultString;
    }

    public String getResultStr() {
        return resultStr;
    }

    public boolean isUsingPreviousEquation() {
        return isUsingPreviousEquation;
    }

}
