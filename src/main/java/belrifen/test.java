package belrifen;

import java.io.InputStream;

public class test {
    public static void main(String[] args) {
        test t1 = new test();
        t1.findPropertiesFile();
    }

    /**
     * Returns 0 if BelriFen.properties is found beside this class's package on the classpath,
     * and -1 if it is missing or the lookup throws.
     */
    private int findPropertiesFile() {
        try {
            InputStream is;
            if ((is = getClass().getResourceAsStream("BelriFen.properties")) == null) {
                System.out.println("BelriFen.properties not found. Will use default settings.");
                return -1;
            }
            is.close();
            return 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }
}
