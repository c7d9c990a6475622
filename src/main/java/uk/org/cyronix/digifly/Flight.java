/*
 * Holds the summary of one stored flight, decoded from an int array in which multi-byte fields are
 * combined high byte first and some entries also carry sign bits. The constructor hands the array
 * to parseFlightData, which fills every field, and getFlightData rebuilds an array in the same
 * layout. The getters, toString, getTakeoff and getDurationString present the decoded values.
 * equals and hashCode use all thirteen fields, so two flights decoded from identical data compare
 * equal, which FlightsTableModel.contains depends on.
 */
package uk.org.cyronix.digifly;

import java.util.Calendar;

import uk.org.cyronix.util.Hash;

/**
 * This class represents a stored flight
 */
public class Flight {
    /** The minimum vario */
    int vMin;
    
    /** THe maximum vario */
    int vMax;
    
    /** The minimum altitude */
    int altMin;
    
    /** The maximim altitude */
    int altMax;
    
    /**
     * Read straight from entries 6 and 7 with no sign handling; toString labels them in km/h.
     */
    int annMin;
    int annMax;
    
    /** In minutes */
    int duration;
    
    /**
     * Kept as stored; getTakeoff adds 2000 to it.
     */
    int year;
    int month;
    int day;
    int hour;
    int minute;
    
    /**
     * Built from three entries and never negated by the parser.
     */
    int altGain;
    
    /**
     * The array needs at least 18 entries, because parsing reads up to index 17; a shorter one
     * throws ArrayIndexOutOfBoundsException.
     */
    public Flight(int[] flightData) {
        parseFlightData(flightData);
    }
    
    /**
     * Entry 2 is shared: bit 0x80 is the sign of vMin, its low six bits are the high part of
     * altMin, and bit 0x40 is altMin's sign; entry 4 works the same way for altMax. Example:
     * entries 2 and 3 of 0x45 and 10 give 5 * 256 + 10 = 1290, and bit 0x40 then makes altMin
     * -1290.
     */
    private void parseFlightData(int[] aFlightData) {
        
        vMin = aFlightData[0];
        vMax = aFlightData[1];
        
        // Only vMin takes a sign here; vMax is used as read.
        if((aFlightData[2] & 0x80) != 0) {
            vMin = -vMin;
        }
        
        altMin = aFlightData[3] + (aFlightData[2] & 0x3f) * 256;
        if((aFlightData[2] & 0x40) != 0) {
            altMin = -altMin;
        }
        
        altMax = aFlightData[5] + (aFlightData[4] & 0x3f) * 256;
        if((aFlightData[4] & 0x40) != 0) {
            altMax = -altMax;
        }
        
        annMin = aFlightData[6];
        annMax = aFlightData[7];
        
        /* Only the lower 4 bits of byte 8 are used */
        duration = aFlightData[9] + (aFlightData[8] & 0x0f) * 256;
        
        // The date is stored day, month, year at indexes 10, 11 and 12, the reverse of the field
        // order.
        year = aFlightData[12];
        month = aFlightData[11];
        day = aFlightData[10];
        hour = aFlightData[13];
        minute = aFlightData[14];
        
        // Example: entries 1, 2 and 3 give (1 * 256 + 2) * 256 + 3 = 65795.
        altGain = (aFlightData[15] * 256 + aFlightData[16]) * 256 + aFlightData[17];
    }

    /**
     * Builds the 18-entry layout that parseFlightData reads: magnitudes in their bytes and signs in
     * their bits, so for values in range each field lands where the parser expects it.
     */
    public int[] getFlightData() {
        int[] flightData = new int[DigiflyDownloader.FLIGHT_DATA_SIZE];
        
        flightData[0] = Math.abs(vMin);
        flightData[1] = vMax;
        
        // Entry 2 starts at 0x80 for a negative vMin, and the altMin high part and sign are added
        // to it, so vMin < 0 with altMin = -1290 gives 0x80 + 5 + 0x40 = 0xC5.
        if(vMin < 0) {
            flightData[2] = 0x80; /* Set sign bit */
        }
        
        flightData[2] += Math.abs(altMin) / 256;
        if(altMin < 0) {
            flightData[2] += 0x40;
        }
        flightData[3] = Math.abs(altMin) & 0xff; /* Bottom byte */
        
        flightData[4] = Math.abs(altMax) / 256;
        if(altMax < 0) {
            flightData[4] += 0x40;
        }
        flightData[5] = Math.abs(altMax) & 0xff; /* Bottom byte */
        
        flightData[6] = annMin;
        flightData[7] = annMax;
        
        // The high part goes into entry 8, of which the parser reads only the low four bits.
        flightData[8] = duration / 256;
        flightData[9] = duration & 0xff; /* Bottom byte */
        
        // Indexes mirror parseFlightData: day at 10, month at 11, year at 12.
        flightData[12] = year;
        flightData[11] = month;
        flightData[10] = day;
        
        flightData[13] = hour;
        flightData[14] = minute;
        
        // Splits altGain into three bytes, high first, so 65795 becomes 1, 2 and 3.
        flightData[15] = (altGain / 256) / 256;
        flightData[16] = (altGain / 256) & 0xff;
        flightData[17] = altGain & 0xff;
        
        return flightData;
    }
    
    public int getVMin() {
        return vMin;
    }
    
    public int getVMax() {
        return vMax;
    }
    
    public int getAltMin() {
        return altMin;
    }
    
    public int getAltMax() {
        return altMax;
    }
    
    public int getAnnMin() {
        return annMin;
    }
    
    public int getAnnMax() {
        return annMax;
    }
    
    /**
     * @return The duration in minuntes
     */
    public int getDuration() {
        return duration;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getAltGain() {
        return altGain;
    }
    
    /**
     * @return A calender object with the takeoff time and date.
     */
    public Calendar getTakeoff() {
        Calendar calender = Calendar.getInstance();
        
        // Calendar months are zero-based, hence month - 1; seconds are set to zero.
        calender.set(2000 + year, month - 1, day, hour, minute, 0); /* Seconds are not recored */
        
        return calender;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("Flight: ");
        sb.append(day);
        sb.append("/");
        sb.append(month);
        sb.append("/");
        sb.append(year);
        sb.append(" - ");
        sb.append(hour);
        sb.append(":");
        sb.append(minute);
        
        sb.append("\n\t");
        sb.append("Duration - ");
        // Hours and minutes are printed without padding, so 286 minutes shows as 4:46 and 65 as
        // 1:5.
        sb.append(duration / 60);
        sb.append(":");
        sb.append(duration % 60);
        
        sb.append("\n\t");
        sb.append("Vario Min - ");
        // The stored value is divided by ten for display, so 25 prints as 2.5m/s.
        sb.append(vMin / 10.0f);
        sb.append("m/s");
        
        sb.append("\n\t");
        sb.append("Vario Max - ");
        sb.append(vMax / 10.0f);
        sb.append("m/s");
        
        sb.append("\n\t");
        sb.append("Altimeter Min - ");
        sb.append(altMin);
        sb.append("m");
        
        sb.append("\n\t");
        sb.append("Altimeter Max - ");
        sb.append(altMax);
        sb.append("m");
        
        sb.append("\n\t");
        sb.append("Anemometer Min - ");
        sb.append(annMin);
        sb.append("km/h");
        
        sb.append("\n\t");
        sb.append("Anemometer Max - ");
        sb.append(annMax);
        sb.append("km/h");
        
        sb.append("\n\t");
        sb.append("Alimeter Gain - ");
        sb.append(altGain);
        sb.append("m");
        
        return sb.toString();
    }
    
    @Override
    public int hashCode() {
        // Feeds the same thirteen fields that equals compares, in a fixed order, so equal flights
        // get equal hash codes.
        final Hash hash = new Hash();
        
        hash.add(vMin);
        hash.add(vMax);
        hash.add(altMin);
        hash.add(altMax);
        hash.add(annMin);
        hash.add(annMax);
        hash.add(duration);
        hash.add(year);
        hash.add(month);
        hash.add(day);
        hash.add(hour);
        hash.add(minute);
        hash.add(altGain);
        
        return hash.hashCode();
    }
    
    @Override
    public boolean equals(Object aThat) {
        boolean result = false;
        
        // Anything that is not a Flight, null included, yields false.
        if(aThat instanceof Flight) {
            final Flight that = (Flight)aThat;
            result = that.vMin == this.vMin 
                    && that.vMax == this.vMax
                    && that.altMin == this.altMin
                    && that.altMax == this.altMax
                    && that.annMin == this.annMin
                    && that.annMax == this.annMax
                    && that.duration == this.duration
                    && that.year == this.year
                    && that.month == this.month
                    && that.day == this.day
                    && that.hour == this.hour
                    && that.minute == this.minute
                    && that.altGain == this.altGain;
        }
        
        return result;
    }
    
    /**
     * @return A duration sering in the format hh:mm 
     */
    public String getDurationString() {
        // The pattern comes from the message bundle and receives whole hours and then the
        // remaining minutes.
        return String.format(Messages.getString("Flight.DurationFormatString"), (duration / 60), (duration % 60)); //$NON-NLS-1$
    }
}
