package com.rensavia.pickmystyle.helpers;

import java.util.Calendar;
import java.util.GregorianCalendar;

/*
 * This class is used to deal with Profile Data.
 */
public class ProfileDataHelper {

    /**
     *  Helper method to get AgeRange from Year of Birth
     * @param yob - Year of birth
     * @return age range
     */
    public static String getAgeRange(int yob) {
        String ageRange;
        int age = getAge(yob);

        // Any age below 18 is labelled "13 - 18", including zero or negative ages from a future
        // year. An age of exactly 18 falls into "18 - 25".
        if (age < 18) {
            ageRange = "13 - 18";
        } else if (age >= 18 && age <= 25) {
            ageRange = "18 - 25";
        } else if (age >= 26 && age <= 30) {
            ageRange = "26 - 30";
        } else if (age >= 31 && age <= 35) {
            ageRange = "31 - 35";
        } else if (age >= 36 && age <= 40) {
            ageRange = "36 - 40";
        } else {
            ageRange = "above 40";
        }
        return ageRange;
    }

    /**
     *  Helper method to find the age from year of birth
     * @param yob - Year of birth
     * @return age in years
     */
    public static int getAge(int yob) {
        Calendar now = new GregorianCalendar();
        int currentYear = now.get(Calendar.YEAR);
        // Birth month is ignored, so the result can be one year higher than the exact age.
        int age = currentYear - yob;
        return age;
    }

}
