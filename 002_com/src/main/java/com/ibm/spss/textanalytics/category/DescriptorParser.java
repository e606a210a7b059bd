/*
 * Parses descriptor rule strings into a DescriptorExpr tree using an operator-precedence
 * shift-reduce parser. The inner Tokenizer splits a rule into single-character operator tokens and
 * trimmed term text. parse pushes each term straight onto the expressions stack. For each operator
 * it looks up parseTable, indexed by the operator on top of the operators stack and the incoming
 * one, to shift, reduce, accept or throw. Reductions pop operands, push OR, AND, NOT, SEQUENCE or
 * TL nodes and check extra nesting rules. Both stacks are instance state cleared at the start of
 * each parse call, so one parser must not serve overlapping parse calls.
 */
package com.ibm.spss.textanalytics.category;

import java.util.Collection;
import java.util.Stack;

import org.apache.log4j.Logger;

import com.ibm.spss.textanalytics.category.DescriptorExpr.ExprType;

public class DescriptorParser {

    final static Logger logger = Logger.getLogger(DescriptorParser.class);

    /**
     * Whether escaping backslashes are kept in the term text
     */
    public boolean preserveBackslash = true;

    /** Operators in the rule syntax */

    private static final Integer OrOp = 0;
    /**
     * Together with OrOp at 0, these values 0 to 8 are the row and column indexes of parseTable,
     * so their order must match the table's rows and columns.
     */
    private static final Integer AndOp = 1;
    private static final Integer NotOp = 2;
    private static final Integer LeftParen = 3;
    private static final Integer RightParen = 4;
    private static final Integer LeftSquareBracket = 5;
    private static final Integer RightSquareBracket = 6;
    private static final Integer SeqOp = 7;
    /**
     * Marks end of input and is also pushed first as the bottom of the operator stack, so its row
     * decides what may appear at top level, such as E7 for a '+' outside brackets.
     */
    private static final Integer EosOp = 8;

    /**
     * Actions stored in parseTable; the error codes below start at 11 so they never collide with
     * these four.
     */
    private static int S = 0; // Shift
    private static int R = 1; // Reduce
    private static int E = 2; // Parse error
    private static int A = 3; // Accept

    /**
     * Each code maps to one DescriptorParseException message in parse.
     */
    private static int E1 = 11; // Missing )
    private static int E2 = 12; // Missing op
    private static int E3 = 13; // Unbalanced )
    private static int E4 = 14; // Unbalanced ]
    private static int E5 = 15; // Mising ]
    private static int E6 = 16; // AND not allowed in SEQ
    private static int E7 = 17; // + only allowed in a TL
    private static int E8 = 18; // [] not allowed in a TL
    private static int E9 = 19; // [] not allowed in a sequence
    private static int E10 = 20; // [] not allowed in a TL
    private static int E11 = 21; // Only one ! in a row allowed

    // rows: operator on top of the stack, columns: incoming operator
    static int[][] parseTable = {
            {R, S, S, S, R, S, R, S, R},
            {R, R, S, S, R, S, R, E6, R},
            {R, R, E11, S, R, S, R, R, R},
            {S, S, S, S, S, S, E1, S, E1},
            {R, R, R, E2, R, E2, R, R, R},
            {S, S, S, S, E5, E8, S, S, E5},
            {R, R, R, E2, R, E2, E10, R, R},
            {R, E6, S, S, R, E9, R, R, R},
            {S, S, S, S, E3, S, E4, E7, A},
    };


    /**
     * Pending operators, bottomed by EosOp. Per parseTable, an AND on top reduces before an
     * incoming OR but not the reverse, so AND binds tighter. NOT binds tighter than both. Equal
     * binary operators reduce left to right.
     */
    private Stack<Integer> operators = new Stack<Integer>();
    /**
     * Finished subexpressions; binary reductions pop the right operand first, then the left, so "a
     * | b" becomes OR(a, b) in reading order.
     */
    private Stack<DescriptorExpr> expressions = new Stack<DescriptorExpr>();

    /**
     * Create either a term or a type expression from a term string -- types can include non-alphanumerics
     */
    private void createTermTypeExpression(String val) throws DescriptorParseException {
        // Any '<' anywhere makes the text a type; the first and last characters are then dropped,
        // e.g. "<person>" yields the type name "person".
        if (val.indexOf('<') >= 0) {
            // Its a type, not a term
            // no wildcards
            if (val.startsWith("*") || val.endsWith("*")) {
                throw new DescriptorParseException("Type cannot be followed or preceeded by wildcards");
            }
            // Guards the substring below, which for "<" would be substring(1, 0) and throw.
            if (val.length() < 2) {
                throw new DescriptorParseException("Type must be enclosed in angle brackets");
            }
            String typeName = val.substring(1, val.length() - 1);
            // Tests the whole value; leading and trailing stars were already rejected, so this
            // catches stars inside the brackets, e.g. "<per*son>".
            if (val.contains("*")) {
                throw new DescriptorParseException("Typename cannot contain wildcards");
            }
            expressions.push(new DescriptorExpr(ExprType.TYPE, typeName));
        } else {
            expressions.push(new DescriptorExpr(ExprType.TERM, val));
        }
    }

    /**
     * A TL cannot contain another TL, nor an AND together with a sequence
     */
    private void createTLExpression() throws DescriptorParseException {
        // Called as soon as ']' is shifted, which the table allows only with '[' on top, so every
        // operator inside the brackets has been reduced and the top expression is the whole
        // bracket content.
        if (expressions.size() < 1) {
            throw new DescriptorParseException("TL requires an argument");
        }

        // A directly nested '[' already fails in the table with E8, but one reached through
        // parentheses, as in "[([a])]", arrives here wrapped as a TL and is left for this check.
        DescriptorExpr expr = expressions.pop();
        if (expr.contains(ExprType.TL)) {
            throw new DescriptorParseException("TL not allowed in TL");
        }
        // check for AND with SEQ
        if (expr.isAND()) {
            if (expr.contains(ExprType.SEQUENCE)) {
                throw new DescriptorParseException("AND not allowed in TL with SEQ ");
            }
        }
        // TL and NOT nodes carry one child with null as the second operand.
        expressions.push(new DescriptorExpr(ExprType.TL, expr, null));
    }

    private void createOrExpression() throws DescriptorParseException {
        if (expressions.size() < 2) {
            throw new DescriptorParseException("OR requires at least 2 arguments");
        }

        DescriptorExpr right = expressions.pop();
        DescriptorExpr left = expressions.pop();
        expressions.push(new DescriptorExpr(ExprType.OR, left, right));
    }

    private void createAndExpression() throws DescriptorParseException {
        // These size guards turn a dangling operator into an exception; for "a &" the end token
        // reduces the AND while only one operand is on the stack.
        if (expressions.size() < 2) {
            throw new DescriptorParseException("AND requires at least 2 arguments");
        }

        DescriptorExpr right = expressions.pop();
        DescriptorExpr left = expressions.pop();
        expressions.push(new DescriptorExpr(ExprType.AND, left, right));
    }

    private void createSeqExpression() throws DescriptorParseException {
        if (expressions.size() < 2) {
            throw new DescriptorParseException("SEQ requires at least 2 arguments");
        }

        DescriptorExpr right = expressions.pop();
        DescriptorExpr left = expressions.pop();

        // check for AND inside SEQ
        if (left.contains(ExprType.AND) || right.contains(ExprType.AND)) {
            throw new DescriptorParseException("AND not allowed in SEQ");
        }

        expressions.push(new DescriptorExpr(ExprType.SEQUENCE, left, right));
    }

    private void createNotExpression() throws DescriptorParseException {
        // NOT is unary; "!!a" never gets here twice, because a '!' arriving on a '!' gives E11.
        if (expressions.isEmpty()) {
            throw new DescriptorParseException("NOT requires an argument");
        }

        DescriptorExpr expr = expressions.pop();
        expressions.push(new DescriptorExpr(ExprType.NOT, expr, null));
    }

    /**
     * Builds the node for the operator on top and pops it. The triggering token is left for parse
     * to look up again against the new top. Rows for '(', '[' and EosOp hold no R, so only the
     * four node operators and ')' and ']' are reduced. A closer is shifted only onto its opener,
     * so popping it here and then popping once more removes the whole bracket pair.
     */
    private void Reduce(int nextToken) throws DescriptorParseException {
        Integer op = operators.peek();

        if (op == OrOp) {
            createOrExpression();
        } else if (op == AndOp) {
            createAndExpression();
        } else if (op == NotOp) {
            createNotExpression();
        } else if (op == SeqOp) {
            createSeqExpression();
        } else if (op == RightSquareBracket) {
            operators.pop();
        } else if (op == RightParen) {
            operators.pop();
        }
        operators.pop();
    }


    /**
     * Writes the message to standard error; parse reports failures by throwing instead.
     */
    private void error(String description) {
        System.err.println(description);
    }

    /**
     * A token is either text (val set, op -1) or an operator index (op set, val null); parse tells
     * them apart with isOp.
     */
    class Token {
        String val = null;
        int op = -1;

        Token(String val) {
            this.val = val;
        }

        Token(int op) {
            this.op = op;
        }

        boolean isOp() {
            return op != -1;
        }

        boolean isVal() {
            return val != null;
        }

        public String toString() {
            return "Token [val=" + val + ", op=" + op + "]";
        }
    }

    /**
     * Walks the rule once with cursor i; as an inner class it reads the enclosing parser's
     * preserveBackslash at each escape.
     */
    class Tokenizer {
        String rule;
        int i = 0;

        Tokenizer(String rule) {
            this.rule = rule;
        }

        Token nextToken() {
            StringBuffer buf = new StringBuffer(32);

            while (i < rule.length()) {
                char c = rule.charAt(i);
                int token = -1;

                switch (c) {
                    case '&':
                        token = AndOp;
                        break;
                    case '|':
                        token = OrOp;
                        break;
                    case '!':
                        token = NotOp;
                        break;
                    case '(':
                        token = LeftParen;
                        break;
                    case ')':
                        token = RightParen;
                        break;
                    case '[':
                        token = LeftSquareBracket;
                        break;
                    case ']':
                        token = RightSquareBracket;
                        break;
                    case '+':
                        token = SeqOp;
                        break;
                    // Spaces between tokens are skipped here, while spaces inside a term are kept
                    // by the inner loop and only trimmed at the ends, so "ginger pie" stays one
                    // term.
                    case ' ':
                        i++;
                        continue;
                }

                if (token != -1) {
                    i++;
                    return new Token(token);
                } else {
                    buf.delete(0, buf.length());
                    // Collects term text up to the next operator character or the end; c is not
                    // refreshed once i reaches the end, so the i bound is what stops the loop
                    // there.
                    while (!(c == '&' || c == '|' || c == '!' || c == '(' || c == ')' || c == '[' || c == ']' || c=='+' || i >= rule.length())) {
                        // A backslash takes the next character literally, so "apple\&ginger pie"
                        // stays one term; preserveBackslash decides whether the backslash is kept.
                        // A backslash as the last character is dropped.
                        if (c == '\\') {
                            i++;
                            if (i > rule.length() - 1) break;
                            if (preserveBackslash)
                                buf.append('\\');
                            buf.append(rule.charAt(i));
                        } else {
                            buf.append(c);
                        }
                        i++;
                        if (i < rule.length()) {
                            c = rule.charAt(i);
                        }
                    }
                    return new Token(buf.toString().trim());
                }
            }

            // Here i equals the rule length, so this and every later call return EosOp.
            if (i == rule.length()) {
                return new Token(EosOp.intValue());
            } else {
                return null;
            }
        }
    }


    /**
     * Example "t1 | t2 & t3": '|' is shifted over EosOp and '&' over '|'. The end token then
     * reduces AND(t2, t3) and OR(t1, AND). Finally EosOp meets EosOp and the parse accepts.
     */
    public DescriptorExpr parse(String rule) throws DescriptorParseException {
        operators.clear();
        operators.push(EosOp);
        expressions.clear();

        // Checked only with assertions enabled; leading and trailing spaces are skipped or trimmed
        // by the tokenizer anyway.
        assert (rule.equals(rule.trim()));

        Tokenizer tokenizer = new Tokenizer(rule);
        Token token = tokenizer.nextToken();


        while (token != null) {
            // Terms never touch the operator stack, so adjacent operands such as in "(a) b" are
            // caught only at accept.
            if (!token.isOp()) {
                createTermTypeExpression(token.val);
                token = tokenizer.nextToken();
                continue;
            }
            int op = token.op;

            // Token is an operator
            int action = parseTable[operators.peek().intValue()][op];
            // The shifted ']' becomes a TL at once but stays on the stack until the next operator
            // reduces it together with its '['.
            if (action == S) {
                operators.push(op);

                // a closing square bracket completes a TL expression right away
                if (token.op == RightSquareBracket.intValue()) {
                    createTLExpression();
                }
                token = tokenizer.nextToken();
                continue;
            }

            // The token is not consumed; looking it up again against the new top lets one token
            // trigger several reductions.
            if (action == R) {
                // Reduce
                Reduce(op);
                continue;
            }

            // Reached only when EosOp is on top and EosOp arrives. "()" ends here with no
            // expressions and yields null. Leftover operands, as in "(a) b", give Missing
            // operator.
            if (action == A) {
                if (expressions.isEmpty()) {
                    return null;
                } else if (expressions.size() > 1) {
                    throw new DescriptorParseException(rule + ": " + "Missing operator");
                } else {
                    return expressions.peek();
                }
            }

            if (action == E) {
                throw new DescriptorParseException(rule + ": " + "Parse error");
            }
            if (action == E1) {
                throw new DescriptorParseException(rule + ": " + "Mising right parenthesis");
            }
            if (action == E2) {
                throw new DescriptorParseException(rule + ": " + "Missing operator");
            }
            if (action == E3) {
                throw new DescriptorParseException(rule + ": " + "Unbalanced right parenthesis");
            }
            if (action == E4) {
                throw new DescriptorParseException(rule + ": " + "Unbalanced right square bracket");
            }
            if (action == E5) {
                throw new DescriptorParseException(rule + ": " + "Missing right square bracket");
            }
            if (action == E6) {
                throw new DescriptorParseException(rule + ": " + "AND not allowed in SEQ");
            }
            if (action == E7) {
                throw new DescriptorParseException(rule + ": " + "+ can only occur with a TL expression (square brackets)");
            }
            if (action == E8) {
                throw new DescriptorParseException(rule + ": " + "[] not allowed in a a TL expression (square brackets)");
            }
            if (action == E9) {
                throw new DescriptorParseException(rule + ": " + "[] not allowed in a sequence");
            }
            if (action == E10) {
                throw new DescriptorParseException(rule + ": " + "[] not allowed in a TL");
            }
            if (action == E11) {
                throw new DescriptorParseException(rule + ": " + "! operator not allowed after !");
            }

        }

        // no more input, so return the top expression if there is one
        if (expressions.size() != 0) {
            // Reached only if nextToken returns null, since an incoming EosOp always ends in
            // accept or an exception: reductions stop at '(' (E1), '[' (E5) or EosOp (accept).
            return expressions.peek();
        } else {
            return null;
        }
    }

    public boolean isPreserveBackslash() {
        return preserveBackslash;
    }

    public void setPreserveBackslash(boolean preserveBackslash) {
        this.preserveBackslash = preserveBackslash;
    }

    public static String makeORString(Collection<String> items) {
        return makeOPString('|', items);
    }

    public static String makeANDString(Collection<String> items) {
        return makeOPString('&', items);
    }

    /**
     * Joins items with c inside one pair of parentheses, e.g. a, b, c with '|' gives "(a|b|c)".
     * Items are inserted unescaped. An empty collection gives "()", which parse turns into null.
     */
    private static String makeOPString(char c, Collection<String> items) {
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        int nb = 0;
        for (String equTL : items) {
            if (nb++ > 0) sb.append(c);
            sb.append(equTL);
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * Each assignment replaces the previous one, so only the last rule, "[t1+t2]", is parsed. The
     * method prints the tree and its toStringAsLisp form, or the parse error.
     */
    public static void main(String[] args) {
        String error = "[";
        error = "]";
        error = "(";
        error = ")";
        error = "a & ";
        error = "a | ";
        error = "[t1 + t2 & t3]";
        error = "[t1 & t2 + t3]";
        error = "a + b";
        error = "[t1  t2 +]";
        error = "[+ t1  t2]";
        error = "[+]";
        error = "[+|]";
        error = "[t1 + (t2&t3)]";
        error = "[(t1 & t2) + t3 + t4]";
        error = "[t1 + !(t2 & t3)]";
        String error_TODO = "[.]";
        error_TODO = "[. + t1]";

        String rule = "t";

        rule = "(t)";
        rule = "(!t)";
        rule = "(<type>)";
        rule = "t1 | t2";
        rule = "(t1 | t2)";
        rule = "(t1 & t2)";
        rule = "(t1 & (t2))";
        rule = "(t1 | (t2))";
        rule = "(t1 & t2 | t3)";
        rule = "(t1 & t2 & !t3)";
        rule = "(t1 & (t2 & t3))";
        rule = "((t1 & t2) & t3)";
        rule = "(t1 | t2 | t3)";
        rule = "[t1 | t2 | t3]";
        rule = "(t1 | t2 & t3)";
        rule = "((t1 | t2) & t3)";
        rule = "([t1 | t2] & t3)";
        rule = "[t]";
        rule = "([t])";
        rule = "[t + .]";
        rule = "[!t]";
        rule = "[<type>]";
        rule = "[(t)]";
        rule = "[(<type>)]";
        rule = "[t1 + <>]";
        rule = "[t1 | t2]";
        rule = "([t1 | t2])";
        rule = "[t1 & t2]";
        rule = "([t1 & t2])";
        rule = "([t1 & t2])";
        rule = "([t1 & !t2])";
        rule = "[t1 & !(* t2* * )]";
        rule = "[t1 & !* t2* *]";
        rule = "[t1 & (!* t2* *)]";

        rule = "(!t1 & t2 1 t3)";
        rule = "(t1 & !t2 & t3)";
        rule = "[t1 & !t2 & t3]";
        rule = "[t1 & !t2 & t3]";


        rule = "t1 | [t2 & t3]";
        rule = "(t1 | [t2 & t3])";
        rule = "[t1 + t2]";
        rule = "[t1 + t2 + t3]";
        rule = "[<y1> + <y2>]";
        rule = "([t1 + t2])";

        rule = "[t1 + !t2]";
        rule = "[t1 + !t2 + t3]";
        rule = "[t1 + !(t2|t3)]";
        rule = "[t1 + (t2 + t3)]";
        rule = "[a + b]";
        rule = "[a + .]";
        rule = "[a + <>]";

        rule = "t1 &| t2";
        rule = "t2 & !(t1)";

        rule = "[apple\\&ginger pie|(cream & !custard pie )] & (something|nothing| anything)";
        String rule2 = "[apple\\&ginger pie|(cream & !custard pie )] & (something|nothing| anything)";

        rule = "[t1+t2]";
        
        DescriptorParser parser = new DescriptorParser();
        try {
            DescriptorExpr res = parser.parse(rule);
            if (res != null) {
                System.out.println(res);
                System.out.println(res.toStringAsLisp());
            }
        } catch (DescriptorParseException e) {
            System.err.println(e);
        }
    }

}
