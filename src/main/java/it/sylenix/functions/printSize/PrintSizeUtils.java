/*
 * Holds the lookup tables and arithmetic behind the print size calculator: localized dpi labels
 * mapped to dpi numbers, unit labels mapped to a factor per inch, and pure conversions between
 * megapixels, pixel dimensions and printed size. The tables are static, each initValues call
 * replaces them as a whole, and they must be built before they are read.
 */
package it.sylenix.functions.printSize;

import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.Utils;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class PrintSizeUtils {
	private static Map<String, Double> unsortedDpiValues;
	private static DpiValueComparator dvc;
	public static TreeMap<String, Double> dpiValues; 
	public static Map<String, Double> unitsValues;

    public static void initValues() {
    	unsortedDpiValues = new HashMap<String, Double>();
    	unsortedDpiValues.put(Utils.getString(R.string.print_size_360_dpi), 360.0);
    	unsortedDpiValues.put(Utils.getString(R.string.print_size_300_dpi), 300.0);
    	unsortedDpiValues.put(Utils.getString(R.string.print_size_250_dpi), 250.0);
    	unsortedDpiValues.put(Utils.getString(R.string.print_size_200_dpi), 200.0);
    	unsortedDpiValues.put(Utils.getString(R.string.print_size_150_dpi), 150.0);
    	unsortedDpiValues.put(Utils.getString(R.string.print_size_72_dpi), 72.0);
    	
    	dvc =  new DpiValueComparator(unsortedDpiValues);
    	// The comparator reads dpi numbers from unsortedDpiValues, so that map must already hold
    	// every key; two labels with the same dpi would count as one key.
    	dpiValues = new TreeMap<String, Double>(dvc);
    	dpiValues.putAll(unsortedDpiValues);
    	
    	unitsValues = new HashMap<String, Double>();
    	// Factor that turns inches into the unit: inches times 2.54 give centimeters.
    	unitsValues.put("cm", 2.54);
    	unitsValues.put("inch", 1.0);
    }
    
    static class DpiValueComparator implements Comparator<String> {
    	Map<String, Double> base;
    	
        public DpiValueComparator(Map<String, Double> base) {
            this.base = base;
        }

        @Override
        public int compare(String a, String b) {
            return base.get(a).compareTo(base.get(b));
        }
    }
    
    public static Map<String, Integer> calculateDimensions(double megapixels) {
    	Map<String, Integer> ret = new HashMap<String, Integer>();
    	
    	// Splits megapixels into a 3:2 frame: 1500000 / 666666.67 is 2.25, whose square root is
    	// 1.5, and the two square roots multiply back to megapixels times one million. Both values
    	// are truncated; a negative input gives NaN, whose int value is 0.
    	double width = Double.valueOf(Math.sqrt(1500000.0 * megapixels)).intValue();
    	double height = Double.valueOf(Math.sqrt(666666.6666666666 * megapixels)).intValue();
    	
    	ret.put("width", Double.valueOf(width).intValue());
    	ret.put("height", Double.valueOf(height).intValue());
    	
    	return ret;
    }
    
    public static double calculateMegapixels(int widthPx, int heightPx) {
    	// Each int is widened to double before multiplying, so large pairs such as 50000 by 50000
    	// do not overflow int.
    	double ret = Double.valueOf(widthPx) * Double.valueOf(heightPx) / 1000000.0;

    	// Results of one million megapixels or more are reported as 0.
    	if(ret >= 1000000) {
    		ret = 0;
    	}
    	
    	return ret;
    }
    
    public static Map<String, Double> calculatePrintSizes(double widthValue, double heightValue, double dpiValue, double outputUnitsValue) {
    	Map<String, Double> ret = new HashMap<String, Double>();
    	// Pixels divided by dpi give inches, and the unit factor then converts them; a zero dpi
    	// yields an infinite or NaN value, for which the BigDecimal constructor throws
    	// NumberFormatException.
    	double width = Double.valueOf(widthValue / dpiValue) * outputUnitsValue;
    	double height = Double.valueOf(heightValue / dpiValue) * outputUnitsValue;
    	
    	// Rounds each side half up to two decimals, starting from the exact binary value of the
    	// double.
    	ret.put("width", new BigDecimal(width).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
    	ret.put("height", new BigDecimal(height).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
    	
    	return ret;
    }
}
