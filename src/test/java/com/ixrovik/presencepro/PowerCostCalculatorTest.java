package com.ixrovik.presencepro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The monthly cost of a device's power use. */
@RunWith(RobolectricTestRunner.class)
public class PowerCostCalculatorTest {

    @Test
    public void monthlyCostAtTheDefaultAndAGivenRate() {
        Locale.setDefault(Locale.US);
        PowerCostCalculator calculator = new PowerCostCalculator(RuntimeEnvironment.getApplication());
        // 100 W for 730.484 h at 0.12 a kWh
        assertEquals("$8.77", calculator.formatMonthlyCost(100f, null, null));
        assertEquals("\u20ac21.91", calculator.formatMonthlyCost(100f, "EUR", "0.3"));
    }
}
