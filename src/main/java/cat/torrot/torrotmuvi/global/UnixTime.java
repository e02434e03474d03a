package cat.torrot.torrotmuvi.global;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A esta capsa esta la gestió de temps o datat en format unix.
 * formatatge automatic de dates
 */
public class UnixTime{
    /**
     * Selectors for getDateFromUnix; the switch there matches these exact values.
     */
    public static final int TYPE_0 = 0;// eg: Sat, 03 November 2018
    public static final int TYPE_1 = 1;// eg: Sunday, 04 Nov 2018
    public static final int TYPE_2 = 2; // eg: Sunday, 4 12 2018

    /**
     * retorna el valor de la data actual del mobil en milisegons unix.
     * @return data actual en milisegons amb la compensació de la zona horaria
     */
    public static long getCurrentDate(){
        // Shifts the current epoch millis by the zone's offset at that moment (the DST amount only
        // while daylight saving is in effect), so the result is local wall-clock millis, not a true
        // epoch value. For UTC+1 it adds 3,600,000 ms in winter and 7,200,000 ms in summer.
        long aux_currentDate = System.currentTimeMillis();
        int aux_offset = TimeZone.getDefault().getOffset(aux_currentDate);
        aux_currentDate = aux_currentDate+aux_offset;
        return aux_currentDate;
    }


    /**
     * Retorna el valor unix de la data que li passin per parar en segons.
     * @param time: valor unix
     * @return valor en segons
     */
    public static long getUnixTimestamp(long time){
        // Integer division truncates toward zero: 1,999 ms gives 1 and -1,500 ms gives -1.
        return time/1000;
    }

    /**
     * retorna el temps amb la compensació de la zona horaria del telefon
     * @param currentDate: valor de la data unix
     * @return data amb la compensació aplicada
     */
    public static long getOffSet(long currentDate){
        // Applies the same shift as getCurrentDate to a given value, which must be in
        // milliseconds. A value that was already shifted gets the offset twice.
        int aux_offset = TimeZone.getDefault().getOffset(currentDate);
        currentDate = currentDate+aux_offset;
        return currentDate;
    }


    /**
     * Retorna la hora amb format [HH:mm] provinent de un valor unix
     * @param date: valor data unix
     * @return hora en format [HH:mm]
     */
    public static String getTimeHHmmFromUnix(long date){
        // The input is in seconds, and Date expects milliseconds. The hour is formatted in the
        // device zone, 24-hour style.
        date = date * 1000;
        String format_hour = null;
        Date _date = new Date(date);
        //formatir de data
        SimpleDateFormat fmtHour = new  SimpleDateFormat("HH:mm");
        format_hour = fmtHour.format(_date);
        return format_hour;
    }

    /**
     * Retorna la hora actualen format [HH:mm]
     * @return hora actual en format [HH:mm]
     */
    public static String getTimeHHmmFromUnix(){
        String format_hour = null;
        //date actual
        long date = System.currentTimeMillis();
        Date _date = new Date(date);
        //formatir de data
        SimpleDateFormat fmtHour = new  SimpleDateFormat("HH:mm");
        format_hour = fmtHour.format(_date);
        return format_hour;
    }

    /**
     * Retorna la data + hora amb el format demanat
     * @param fecha_unix: valor data unix en segons
     * @param format: TYPE_0, TYPE_1 o TYPE_2
     * @return array amb [data, hora]
     */
    public static String[] getDateFromUnix(long fecha_unix, int format){
        Locale localeEs = new Locale("es", "ES");
        String [] dateAndHour = new String[2];

        // fecha_unix is in seconds, as in getTimeHHmmFromUnix. A format other than TYPE_0, TYPE_1
        // or TYPE_2 leaves both array entries null.
        long date = fecha_unix * 1000;
        Date _date = new Date(date);

        switch (format){
            // Any LanguageApp value other than "es" goes to the English branch with Locale.UK.
            // LanguageApp must not be null, since equals is called on it.
            case TYPE_0:
                //Comprobamos el idioma
                if(Global.LanguageApp.equals("es")){
                    // CAS: DATA PER MOSTRAR EN IDIOMA ESPANYOL
                    String DateTimeInString[] = dataSeparator(new SimpleDateFormat ("EEE:dd:MMMM:yyyy",localeEs).format(_date));
                    String formatHour = new SimpleDateFormat ("hh:mm a",localeEs).format(_date);
                    StringBuilder sb = new StringBuilder(DateTimeInString[0].toLowerCase());
                    sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
                    DateTimeInString[0]= sb.toString();
                    StringBuilder sb1 = new StringBuilder(DateTimeInString[2].toLowerCase());
                    sb1.setCharAt(0, Character.toUpperCase(sb1.charAt(0)));
                    DateTimeInString[2]= sb1.toString();
                    // Any period in the Spanish weekday becomes a comma, and only a space
                    // separates it from the day.
                    dateAndHour[0] = DateTimeInString[0].replace('.',',') + " " + DateTimeInString[1] + " " + DateTimeInString[2] + " " +DateTimeInString[3];
                    dateAndHour[1] = formatHour;
                }else{
                    // CAS: DATA PER MOSTRAR EN IDIOMA ANGLES
                    String DateTimeInString[] = dataSeparator(new SimpleDateFormat ("EEE:dd:MMMM:yyyy",Locale.UK).format(_date));
                    String formatHour = new SimpleDateFormat ("hh:mm a",Locale.UK).format(_date);
                    StringBuilder sb = new StringBuilder(DateTimeInString[0].toLowerCase());
                    sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
                    DateTimeInString[0]= sb.toString();
                    StringBuilder sb1 = new StringBuilder(DateTimeInString[2].toLowerCase());
                    sb1.setCharAt(0, Character.toUpperCase(sb1.charAt(0)));
                    DateTimeInString[2]= sb1.toString();
                    dateAndHour[0] = DateTimeInString[0] + ", " + DateTimeInString[1] + " " + DateTimeInString[2] + " " +DateTimeInString[3];
                    dateAndHour[1] = formatHour;
                }
                break;

            case TYPE_1:

                if(Global.LanguageApp.equals("es")){//IDIOMA ESPANYOL#
                    String DateTimeInString[] = dataSeparator(new SimpleDateFormat ("EEEE:dd:MMM:yyyy",localeEs).format(_date));
                    String formatHour = new SimpleDateFormat ("hh:mm a",localeEs).format(_date);
                    //get al caps amb majúscules el dia i el mes
                    StringBuilder sb = new StringBuilder(DateTimeInString[0].toLowerCase());
                    sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
                    DateTimeInString[0]= sb.toString();
                    StringBuilder sb1 = new StringBuilder(DateTimeInString[2].toLowerCase());
                    sb1.setCharAt(0, Character.toUpperCase(sb1.charAt(0)));
                    DateTimeInString[2]= sb1.toString();

                    // Drops the last character of the Spanish month abbreviation before joining.
                    // The English branch keeps it whole.
                    dateAndHour[0] = DateTimeInString[0] + ", " + DateTimeInString[1] + " " + DateTimeInString[2].substring(0, DateTimeInString[2].length() - 1) + " " +DateTimeInString[3];
                    dateAndHour[1] = formatHour;
                }else{//idioma angles

                    String DateTimeInString[] = dataSeparator(new SimpleDateFormat ("EEEE:dd:MMM:yyyy",Locale.UK).format(_date));
                    String formatHour = new SimpleDateFormat ("hh:mm a",Locale.UK).format(_date);
                    //get al caps amb majúscules el dia, mes
                    StringBuilder sb = new StringBuilder(DateTimeInString[0].toLowerCase());
                    sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
                    DateTimeInString[0]= sb.toString();

                    StringBuilder sb1 = new StringBuilder(DateTimeInString[2].toLowerCase());
                    sb1.setCharAt(0, Character.toUpperCase(sb1.charAt(0)));
                    DateTimeInString[2]= sb1.toString();

                    dateAndHour[0] = DateTimeInString[0] + ", " + DateTimeInString[1] + " " + DateTimeInString[2] + " " +DateTimeInString[3];
                    dateAndHour[1] = formatHour;
                }
                break;


                case TYPE_2:

                    if(Global.LanguageApp.equals("es")){//IDIOMA ESPANYOL#
                        String DateTimeInString[] = dataSeparator(new SimpleDateFormat ("EEEE:dd:MM:yy",localeEs).format(_date));
                        String formatHour = new SimpleDateFormat ("hh:mm a",localeEs).format(_date);
                        //get al caps amb majúscules el dia i el mes
                        StringBuilder sb = new StringBuilder(DateTimeInString[0].toLowerCase());
                        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
                        DateTimeInString[0]= sb.toString();
                        StringBuilder sb1 = new StringBuilder(DateTimeInString[2].toLowerCase());
                        sb1.setCharAt(0, Character.toUpperCase(sb1.charAt(0)));
                        DateTimeInString[2]= sb1.toString();
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(_date);
                        // Only the weekday comes from the formatted string. Day, month and year
                        // come from a Calendar in the same default zone. The day is unpadded and
                        // the year has four digits, so 4 December 2018 gives "Sunday, 4 12 2018".
                        dateAndHour[0] = DateTimeInString[0] + ", " + cal.get(Calendar.DATE) + " " + getMonth(cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.YEAR);
                        dateAndHour[1] = formatHour;
                    }else{//idioma angles
                        String DateTimeInString[] = dataSeparator(new SimpleDateFormat ("EEEE:dd:MM:yy",Locale.UK).format(_date));
                        String formatHour = new SimpleDateFormat ("hh:mm a",Locale.UK).format(_date);
                        //get al caps amb majúscules el dia, mes
                        StringBuilder sb = new StringBuilder(DateTimeInString[0].toLowerCase());
                        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
                        DateTimeInString[0]= sb.toString();

                        StringBuilder sb1 = new StringBuilder(DateTimeInString[2].toLowerCase());
                        sb1.setCharAt(0, Character.toUpperCase(sb1.charAt(0)));
                        DateTimeInString[2]= sb1.toString();

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(_date);
                        dateAndHour[0] = DateTimeInString[0] + ", " + cal.get(Calendar.DATE) + " " + getMonth(cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.YEAR);
                        dateAndHour[1] = formatHour;
                    }
                    break;
        }
        return dateAndHour;

    }

    /**
     * separadom per : i retorna un array amb ["Dia de la setmana","Dia","Mes","Any"]
     */
    private static String[] dataSeparator(String date){
        // Relies on ':' being the only separator in the pattern, which gives four fields: weekday,
        // day, month, year. Fields 0 and 2 are lowercased and then get a capital first letter, so
        // "SUNDAY:04:NOV:2018" becomes ["Sunday", "04", "Nov", "2018"]. An empty field 0 or 2
        // would throw on charAt(0).
        String []completeDate = date.split(":");
        StringBuilder sb = new StringBuilder(completeDate[0].toLowerCase());
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        completeDate[0]= sb.toString();
        StringBuilder sb1 = new StringBuilder(completeDate[2].toLowerCase());
        sb1.setCharAt(0, Character.toUpperCase(sb1.charAt(0)));
        completeDate[2]= sb1.toString();
        return completeDate;
    }

    private static String getMonth(int num_month){
        String month = "";
        // Calendar months start at 0, so one is added and single digits are padded: 0 gives "01"
        // and 11 gives "12".
        num_month +=1;
        if(num_month<10){
            month = "0"+num_month;
        }else{
            month = Integer.toString(num_month);
        }
        return month;
    }
}
