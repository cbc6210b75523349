/*
 * Defines the integer kind of every token the lexer can return, the numbers of its lexical states,
 * and tokenImage, the printable spelling of each kind stored at the index equal to that kind. Code
 * that implements this interface compares a token's kind against these constants and can look up
 * tokenImage[kind] to name a token in a message. Kinds 1 to 13 and every kind above 169 have
 * images but no named constant here. In tokenImage, an entry in quotes is the literal spelling,
 * and an entry in angle brackets names a kind whose text varies.
 */
package sk.torvevel.bkpi.parser.javacc;

public interface ParserConstants {

  /**
   * EOF is kind 0 with image "<EOF>". The lexical state DEFAULT is also 0, but one is a token kind
   * and the other a lexer state, so the equal values are unrelated.
   */
  int EOF = 0;
  /**
   * Each constant below is also an index into tokenImage, so value and array position must stay in
   * step. For example, LBRACE is 16 and tokenImage[16] is the quoted "{". Renumbering a constant
   * without reordering the array makes messages name the wrong token.
   */
  int LESS = 14;
  int GREATER = 15;
  int LBRACE = 16;
  int RBRACE = 17;
  int LBRACKET = 18;
  int RBRACKET = 19;
  int QUOTE = 20;
  int VARARG = 21;
  int DOT = 22;
  int LPAREN = 23;
  int RPAREN = 24;
  int COMMA = 25;
  int SEMICOLON = 26;
  int PLUS = 27;
  int MINUS = 28;
  int TIMES = 29;
  int DIVIDE = 30;
  int MODULO = 31;
  int SUCCESSOR = 32;
  int PREDECESSOR = 33;
  int MAXIMUM = 34;
  int MINIMUM = 35;
  int CARDINAL = 36;
  int PI = 37;
  int SIGMA = 38;
  int BOOL_CAST = 39;
  int FUNCTION_CAST = 40;
  int RELATION_CAST = 41;
  /**
   * WHILE2 (42) and WHILE (63) have the same image "WHILE", so text built from tokenImage alone
   * cannot tell these two kinds apart.
   */
  int WHILE2 = 42;
  int BEGIN = 43;
  int PRE = 44;
  int THEN = 45;
  int VAR = 46;
  int IN = 47;
  int skip = 48;
  int IF = 49;
  int ELSIF = 50;
  int ELSE = 51;
  int CHOICE = 52;
  int OR = 53;
  int SELECT = 54;
  int EITHER = 55;
  int WHEN = 56;
  int CASE = 57;
  int OF = 58;
  int LET = 59;
  int ANY = 60;
  int WHERE = 61;
  int BE = 62;
  int WHILE = 63;
  int DO = 64;
  int VARIANT = 65;
  int ASSERT = 66;
  /**
   * Names here follow meaning rather than spelling: NEGATION (67) is written "not", CONJUNCTION
   * (68) "&" and IMPLICATION (70) "=>". Check tokenImage for the actual text.
   */
  int NEGATION = 67;
  int CONJUNCTION = 68;
  int DISJUNCTION = 69;
  int IMPLICATION = 70;
  int EQUIVALENCE = 71;
  int LESS_OR_EQUAL = 72;
  int GREATER_OR_EQUAL = 73;
  /**
   * EQUAL (74) and ASIGN (164) share the image "=", and ARROW (165) shares "<--" with the unnamed
   * kind 170, so an image does not identify a single kind.
   */
  int EQUAL = 74;
  int UNEQUAL = 75;
  int INCLUSION = 76;
  int STRICT_INCLUSION = 77;
  int NON_INCLUSION = 78;
  int STRICT_NON_INCLUSION = 79;
  int BELONGS = 80;
  int NON_BELONGS = 81;
  int DOMAIN_RESTRICTION = 82;
  int DOMAIN_SUBTRACTION = 83;
  int RANGE_RESTRICTION = 84;
  int RANGE_SUBTRACTION = 85;
  int DIRECT_PRODUCT = 86;
  int PARALLEL_PRODUCT = 87;
  int INSERT_IN_FRONT = 88;
  int INSERT_AT_TAIL = 89;
  int RESTRICT_FRONT = 90;
  int RESTRICT_TAIL = 91;
  int NAT = 92;
  int NAT1 = 93;
  int INT = 94;
  int Z = 95;
  int N = 96;
  int N1 = 97;
  int P = 98;
  int P1 = 99;
  int F = 100;
  int F1 = 101;
  int MAXINT = 102;
  int MININT = 103;
  int STRING = 104;
  int BOOL = 105;
  int TRUE = 106;
  int FALSE = 107;
  int union = 108;
  int UNION = 109;
  int intersection = 110;
  int INTERSECTION = 111;
  int struct = 112;
  int rec = 113;
  int identity = 114;
  int first_projection = 115;
  int second_projection = 116;
  int ITERATE = 117;
  int CLOSURE = 118;
  int CLOSURE1 = 119;
  int DOMAIN = 120;
  int RANGE = 121;
  int SEQUENCE = 122;
  int NON_EMPTY_SEQUENCE = 123;
  int INJECTIVE_SEQUENCE = 124;
  int INJECTIVE_NON_EMPTY_SEQUENCE = 125;
  int PERMUTATIONS = 126;
  int SIZE = 127;
  int FIRST = 128;
  int LAST = 129;
  int FRONT = 130;
  int TAIL = 131;
  int REVERSE = 132;
  int CONCATENATION = 133;
  /**
   * INTEGER_LITERAL (134) and STRING_LITERAL (135) have angle-bracket images because their text
   * varies; only the kind is fixed, so a literal's value comes from the token's own text.
   */
  int INTEGER_LITERAL = 134;
  int STRING_LITERAL = 135;
  /**
   * Kinds 136 to 162 are the section keywords, spelled "MACHINE" through "DEFINITIONS" in
   * tokenImage.
   */
  int MACHINE = 136;
  int REFINEMENT = 137;
  int IMPLEMENTATION = 138;
  int END = 139;
  int REFINES = 140;
  int INCLUDES = 141;
  int USES = 142;
  int PROMOTES = 143;
  int SEES = 144;
  int IMPORTS = 145;
  int EXTENDS = 146;
  int SETS = 147;
  int OPERATIONS = 148;
  int LOCAL_OPERATIONS = 149;
  int INITIALISATION = 150;
  int CONSTRAINTS = 151;
  int INVARIANT = 152;
  int CONCRETE_CONSTANTS = 153;
  int CONCRETE_VARIABLES = 154;
  int ABSTRACT_CONSTANTS = 155;
  int ABSTRACT_VARIABLES = 156;
  int CONSTANTS = 157;
  int VARIABLES = 158;
  int VALUES = 159;
  int PROPERTIES = 160;
  int ASSERTIONS = 161;
  int DEFINITIONS = 162;
  /**
   * DEFINITION_START (163) is spelled "==", which is a separate kind from EQUAL's "=".
   */
  int DEFINITION_START = 163;
  int ASIGN = 164;
  int ARROW = 165;
  /**
   * Ident, LETTER, DIGIT and ANY_CHAR (166 to 169) are pattern kinds. 169 is the highest named
   * kind, though tokenImage holds further operator spellings such as ".." and ":=" at higher
   * indices.
   */
  int Ident = 166;
  int LETTER = 167;
  int DIGIT = 168;
  int ANY_CHAR = 169;

  // Lexical states.
  int DEFAULT = 0;
  /**
   * Lexical states are numbered from 0 upward in their own numbering, apart from token kinds, so
   * these values must not be used as indexes into tokenImage.
   */
  int PREPROCESS = 1;
  int OPERATIONS_PREPROCESS = 2;
  int IMPORTS_PREPROCESS = 3;
  int DEFINITIONS_STATE = 4;

  // Printable image of each token kind, indexed by kind.
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "<token of kind 5>",
    "<token of kind 6>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "<token of kind 11>",
    "<token of kind 12>",
    "\"\\\"\"",
    "\"<\"",
    "\">\"",
    "\"{\"",
    "\"}\"",
    "\"[\"",
    "\"]\"",
    "\"\\\'\"",
    "\"...\"",
    "\".\"",
    "\"(\"",
    "\")\"",
    "\",\"",
    "\";\"",
    "\"+\"",
    "\"-\"",
    "\"*\"",
    "\"/\"",
    "\"mod\"",
    "\"succ\"",
    "\"pred\"",
    "\"max\"",
    "\"min\"",
    "\"card\"",
    "\"PI\"",
    "\"SIGMA\"",
    "\"bool\"",
    "\"fnc\"",
    "\"rel\"",
    "\"WHILE\"",
    "\"BEGIN\"",
    "\"PRE\"",
    "\"THEN\"",
    "\"VAR\"",
    "\"IN\"",
    "\"skip\"",
    "\"IF\"",
    "\"ELSIF\"",
    "\"ELSE\"",
    "\"CHOICE\"",
    "\"OR\"",
    "\"SELECT\"",
    "\"EITHER\"",
    "\"WHEN\"",
    "\"CASE\"",
    "\"OF\"",
    "\"LET\"",
    "\"ANY\"",
    "\"WHERE\"",
    "\"BE\"",
    "\"WHILE\"",
    "\"DO\"",
    "\"VARIANT\"",
    "\"ASSERT\"",
    "\"not\"",
    "\"&\"",
    "\"or\"",
    "\"=>\"",
    "\"<=>\"",
    "\"<=\"",
    "\">=\"",
    "\"=\"",
    "\"!=\"",
    "\"<:\"",
    "\"<<:\"",
    "\"/<:\"",
    "\"/<<:\"",
    "\":\"",
    "\"/:\"",
    "\"<|\"",
    "\"<<|\"",
    "\"|>\"",
    "\"|>>\"",
    "\"><\"",
    "\"||\"",
    "\"->\"",
    "\"<-\"",
    "\"/|\\\\\"",
    "\"\\\\|/\"",
    "\"NAT\"",
    "\"NAT1\"",
    "\"INT\"",
    "\"INTEGER\"",
    "\"NATURAL\"",
    "\"NATURAL1\"",
    "\"POW\"",
    "\"POW1\"",
    "\"FIN\"",
    "\"FIN1\"",
    "\"MAXINT\"",
    "\"MININT\"",
    "\"STRING\"",
    "\"BOOL\"",
    "\"TRUE\"",
    "\"FALSE\"",
    "\"union\"",
    "\"UNION\"",
    "\"inter\"",
    "\"INTER\"",
    "\"struct\"",
    "\"rec\"",
    "\"id\"",
    "\"prj1\"",
    "\"prj2\"",
    "\"iterate\"",
    "\"closure\"",
    "\"closure1\"",
    "\"dom\"",
    "\"ran\"",
    "\"seq\"",
    "\"seq1\"",
    "\"iseq\"",
    "\"iseq1\"",
    "\"perm\"",
    "\"size\"",
    "\"first\"",
    "\"last\"",
    "\"front\"",
    "\"tail\"",
    "\"rev\"",
    "\"conc\"",
    "<INTEGER_LITERAL>",
    "<STRING_LITERAL>",
    "\"MACHINE\"",
    "\"REFINEMENT\"",
    "\"IMPLEMENTATION\"",
    "\"END\"",
    "\"REFINES\"",
    "\"INCLUDES\"",
    "\"USES\"",
    "\"PROMOTES\"",
    "\"SEES\"",
    "\"IMPORTS\"",
    "\"EXTENDS\"",
    "\"SETS\"",
    "\"OPERATIONS\"",
    "\"LOCAL_OPERATIONS\"",
    "\"INITIALISATION\"",
    "\"CONSTRAINTS\"",
    "\"INVARIANT\"",
    "\"CONCRETE_CONSTANTS\"",
    "\"CONCRETE_VARIABLES\"",
    "\"ABSTRACT_CONSTANTS\"",
    "\"ABSTRACT_VARIABLES\"",
    "\"CONSTANTS\"",
    "\"VARIABLES\"",
    "\"VALUES\"",
    "\"PROPERTIES\"",
    "\"ASSERTIONS\"",
    "\"DEFINITIONS\"",
    "\"==\"",
    "\"=\"",
    "\"<--\"",
    "<Ident>",
    "<LETTER>",
    "<DIGIT>",
    "<ANY_CHAR>",
    "\"<--\"",
    "\"..\"",
    "\"**\"",
    "\"|->\"",
    "\"/=\"",
    "\"<+\"",
    "\"^\"",
    "\"<->\"",
    "\"+->\"",
    "\"-->\"",
    "\">+>\"",
    "\">->\"",
    "\"+->>\"",
    "\"-->>\"",
    "\">->>\"",
    "\"\\\\/\"",
    "\"/\\\\\"",
    "\"~\"",
    "\"|\"",
    "\"%\"",
    "\"$0\"",
    "\"!\"",
    "\"#\"",
    "\"::\"",
    "\":=\"",
  };

}
