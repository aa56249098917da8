/*
 * Holds integer constants in ten nested final classes, grouped by the kind each class name states.
 * R2 and every nested class have private constructors, so they act only as namespaces for static
 * members. Most members are public static final int fields with literal values. Java treats these
 * as compile-time constants and copies them into the code that reads them, so changing a value
 * requires recompiling every user. StyleableIds also holds int arrays and index positions, and
 * three of its indexes are assigned in a static initializer.
 */
package resources;

public final class R2 {
    private R2() {
    }

    /**
     * Each value here also appears in at least one StyleableIds array. For example, attrG through
     * attrL are the first six entries of styleableArrayG, so a change must be made in both places.
     */
    public static final class AttrIds {
        public static final int attrA = 2130903083;
        public static final int attrB = 2130903091;
        public static final int attrC = 2130903353;
        public static final int attrD = 2130903404;
        public static final int attrE = 2130903412;
        public static final int attrF = 2130903474;
        public static final int attrG = 2130903476;
        public static final int attrH = 2130903477;
        public static final int attrI = 2130903478;
        public static final int attrJ = 2130903479;
        public static final int attrK = 2130903480;
        public static final int attrL = 2130903481;
        public static final int attrM = 2130903483;
        public static final int attrN = 2130903484;
        public static final int attrO = 2130903485;
        public static final int attrP = 2130903625;
        public static final int attrQ = 2130903812;
        public static final int attrR = 2130903883;
        public static final int attrS = 2130903884;
        public static final int attrT = 2130903885;
        public static final int attrU = 2130903886;
        public static final int attrV = 2130904018;
        public static final int attrW = 2130904203;
        public static final int attrX = 2130904220;

        private AttrIds() {
        }
    }

    public static final class BoolIds {
        public static final int boolA = 2131034750;
        public static final int boolB = 2131034751;
        public static final int boolC = 2131034801;
        public static final int boolD = 2131034804;

        private BoolIds() {
        }
    }

    public static final class ColorIds {
        public static final int colorA = 2131099735;
        public static final int colorB = 2131099736;
        public static final int colorC = 2131099737;
        public static final int colorD = 2131099738;
        public static final int colorE = 2131099739;
        public static final int colorF = 2131099740;
        public static final int colorG = 2131099741;
        public static final int colorH = 2131100632;
        public static final int colorI = 2131100633;
        public static final int colorJ = 2131100634;
        public static final int colorK = 2131100635;
        public static final int colorL = 2131100636;
        public static final int colorM = 2131100637;
        public static final int colorN = 2131100638;
        public static final int colorO = 2131100639;
        public static final int colorP = 2131100640;
        public static final int colorQ = 2131100641;
        public static final int colorR = 2131100642;
        public static final int colorS = 2131100643;
        public static final int colorT = 2131100644;
        public static final int colorU = 2131100645;
        public static final int colorV = 2131100646;

        private ColorIds() {
        }
    }

    /**
     * dimenA through dimenL are twelve consecutive values, each one greater than the one before.
     */
    public static final class DimenIds {
        public static final int dimenA = 2131165463;
        public static final int dimenB = 2131165464;
        public static final int dimenC = 2131165465;
        public static final int dimenD = 2131165466;
        public static final int dimenE = 2131165467;
        public static final int dimenF = 2131165468;
        public static final int dimenG = 2131165469;
        public static final int dimenH = 2131165470;
        public static final int dimenI = 2131165471;
        public static final int dimenJ = 2131165472;
        public static final int dimenK = 2131165473;
        public static final int dimenL = 2131165474;

        private DimenIds() {
        }
    }

    public static final class DrawableIds {
        /**
         * These two are declared first although their values are larger than all the others in
         * this class. Field order carries no meaning; only the values do.
         */
        public static final int drawableUpperA = 2131231477;
        public static final int drawableUpperB = 2131231479;
        public static final int drawableA = 2131230786;
        public static final int drawableB = 2131230788;
        public static final int drawableC = 2131230789;
        public static final int drawableD = 2131230795;
        public static final int drawableE = 2131230796;
        public static final int drawableF = 2131230818;
        public static final int drawableG = 2131230833;
        public static final int drawableH = 2131230884;
        public static final int drawableI = 2131231008;
        public static final int drawableJ = 2131231037;
        public static final int drawableK = 2131231038;
        public static final int drawableL = 2131231056;
        public static final int drawableM = 2131231065;
        public static final int drawableN = 2131231103;
        public static final int drawableO = 2131231104;
        public static final int drawableP = 2131231222;
        public static final int drawableQ = 2131231223;
        public static final int drawableR = 2131231224;
        public static final int drawableS = 2131231225;
        public static final int drawableT = 2131231334;
        public static final int drawableU = 2131231335;
        public static final int drawableV = 2131231443;
        public static final int drawableW = 2131231444;
        public static final int drawableX = 2131231445;
        public static final int drawableY = 2131231453;
        public static final int drawableZ = 2131231454;

        private DrawableIds() {
        }
    }

    public static final class IdIds {
        public static final int idA = 2131296302;

        private IdIds() {
        }
    }

    public static final class LayoutIds {
        public static final int layoutA = 2131427499;
        public static final int layoutB = 2131427500;
        public static final int layoutC = 2131427507;
        public static final int layoutD = 2131427508;
        public static final int layoutE = 2131427512;
        public static final int layoutF = 2131427513;

        private LayoutIds() {
        }
    }

    public static final class MenuIds {
        public static final int menuA = 2131755245;

        private MenuIds() {
        }
    }

    public static final class StringIds {
        public static final int stringA = 2131820984;
        public static final int stringB = 2131820985;

        public static final int stringC = 2131820987;
        public static final int stringD = 2131820990;
        public static final int stringE = 2131820992;
        public static final int stringF = 2131821316;
        public static final int stringG = 2131821317;


        private StringIds() {
        }
    }

    /**
     * Holds scalar indexes that restart at 0 in several groups, so the same number appears under
     * many names (styleableIndexC0 and styleableIndexD are both 2). It also holds arrays of
     * values.
     */
    public static final class StyleableIds {
        /**
         * styleableUpperA to styleableUpperL run from 0 to 11, so reading with styleableUpperL
         * needs an array of at least twelve entries. styleableArrayZ is the only array here that
         * long.
         */
        public static final int styleableUpperA = 0;
        public static final int styleableUpperB = 1;
        public static final int styleableUpperC = 2;
        public static final int styleableUpperD = 3;
        public static final int styleableUpperE = 4;
        public static final int styleableUpperF = 5;
        public static final int styleableUpperG = 6;
        public static final int styleableUpperH = 7;
        public static final int styleableUpperI = 8;
        public static final int styleableUpperJ = 9;
        public static final int styleableUpperK = 10;
        public static final int styleableUpperL = 11;
        public static final int styleableUpperN = 0;
        public static final int styleableUpperO = 1;
        /**
         * styleableUpperQ to styleableUpperY run from 0 to 8 and need at least nine entries.
         * styleableArrayUpperP has exactly nine, and styleableArrayO and styleableArrayZ are
         * longer.
         */
        public static final int styleableUpperQ = 0;
        public static final int styleableUpperR = 1;
        public static final int styleableUpperS = 2;
        public static final int styleableUpperT = 3;
        public static final int styleableUpperU = 4;
        public static final int styleableUpperV = 5;
        public static final int styleableUpperW = 6;
        public static final int styleableUpperX = 7;
        public static final int styleableUpperY = 8;
        /**
         * From here on, the names mix plain and 0-suffixed forms whose values start over at 0
         * several times. For example, styleableIndexF0 is 0 right after styleableIndexF is 4, so
         * no single sequence can be assumed when adding one.
         */
        public static final int styleableIndexA0 = 0;
        public static final int styleableIndexB0 = 1;
        public static final int styleableIndexB = 0;
        public static final int styleableIndexC = 1;
        public static final int styleableIndexC0 = 2;
        public static final int styleableIndexD = 2;
        public static final int styleableIndexD0 = 3;
        public static final int styleableIndexE = 3;
        public static final int styleableIndexF = 4;
        public static final int styleableIndexF0 = 0;
        public static final int styleableIndexG0 = 1;
        public static final int styleableIndexH = 0;
        public static final int styleableIndexI = 1;
        /**
         * Declared without a value. This blank final gets its one required assignment in the
         * static block below, and the compiler rejects reading it earlier in an initializer or
         * assigning it twice.
         */
        public static final int styleableIndexI0 ;
        public static final int styleableIndexJ = 2;
        public static final int styleableIndexK = 3;
        public static final int styleableIndexK0;
        public static final int styleableIndexL = 4;
        public static final int styleableIndexL0;
        public static final int styleableIndexM = 5;
        public static final int styleableIndexN = 6;
        /**
         * styleableIndexP to styleableIndexY run from 0 to 9, so the largest index needs an array
         * of at least ten entries, such as styleableArrayO or styleableArrayZ.
         */
        public static final int styleableIndexP = 0;
        public static final int styleableIndexQ = 1;
        public static final int styleableIndexR = 2;
        public static final int styleableIndexS = 3;
        public static final int styleableIndexT = 4;
        public static final int styleableIndexU = 5;
        public static final int styleableIndexV = 6;
        public static final int styleableIndexW = 7;
        public static final int styleableIndexX = 8;
        public static final int styleableIndexY = 9;
        /**
         * Each array lists its values in ascending order, with any values that match AttrIds at
         * the end; here attrA sits in the fourth position. final fixes only the array reference,
         * so any code that reads the field can still change its elements.
         */
        public static final int styleableArrayA[] = new int[]{
                16843173, 16843551, 16844359, 2130903083, 2130903613
        };
        /**
         * attrG through attrL in order, followed by one value that no AttrIds field holds.
         */
        public static final int styleableArrayG[] = new int[]{
                2130903476, 2130903477, 2130903478, 2130903479, 2130903480,
                2130903481, 2130903482
        };
        /**
         * The last five entries equal attrF, attrM, attrN, attrO and attrW.
         */
        public static final int styleableArrayO[] = new int[]{
                16844082, 16844083, 16844095, 16844143, 16844144,
                2130903474, 2130903483, 2130903484, 2130903485, 2130904203
        };
        /**
         * With twelve entries this is the longest array here, and none of its values appears in
         * AttrIds.
         */
        public static final int styleableArrayZ[] = new int[]{
                16843165, 16843166, 16843169, 16843170, 16843171,
                16843172, 16843265, 16843275, 16844048, 16844049,
                16844050, 16844051
        };
        public static final int styleableArrayUpperM[] = new int[]{
                16843173, 16844052
        };
        /**
         * After its first entry it holds attrC, attrD, attrE, attrP, attrR, attrS, attrT and
         * attrU, nine entries in all. Its first entry is also the second entry of
         * styleableArrayJ0.
         */
        public static final int styleableArrayUpperP[] = new int[]{
                16842960, 2130903353, 2130903404, 2130903412, 2130903625,
                2130903883, 2130903884, 2130903885, 2130903886
        };
        /**
         * Its last two entries equal attrB and attrQ.
         */
        public static final int styleableArrayUpperZ[] = new int[]{
                16842755, 16843245, 2130903091, 2130903812
        };
        /**
         * The second entry equals attrX.
         */
        public static final int styleableArrayE0[] = new int[]{
                16844014, 2130904220
        };
        /**
         * Its single entry equals attrV.
         */
        public static final int styleableArrayH0[] = new int[]{
                2130904018
        };
        /**
         * The trailing comma after the last element is legal Java and adds no element, so the
         * array has two entries.
         */
        public static final int styleableArrayJ0[] = new int[]{
                16842753, 16842960,
        };

        static {
            // Runs once when StyleableIds is initialized. These three fields are therefore not
            // compile-time constants: they cannot serve as switch case labels, and callers read
            // them at run time instead of having them copied in.
            styleableIndexI0 = 0;
            styleableIndexK0 = 0;
            styleableIndexL0 = 1;
        }

        private StyleableIds() {
        }
    }
}
