package dev.ralvilin.api.model.customresponse;

import com.google.gson.annotations.SerializedName;

import dev.ralvilin.api.model.Vehicle;

import java.util.List;

/**
 * A vehicle's track between two date-times: the timed points in time order, the vehicle, and a
 * summary of the whole track.
 */
public class VehicleHistory {

    /**
     * Null when the answer has no history_data, so check it before iterating.
     */
    @SerializedName("history_data")
    List<History> historyData;

    @SerializedName("object")
    Vehicle object;

    @SerializedName("summary")
    Summary summary;

    /**
     * One timed point of the track. The numbers are boxed, so a missing one stays null.
     */
    public static class History {

        /**
         * Unique within one answer; the map keys its markers by it.
         */
        @SerializedName("id")
        int id;

        /**
         * Time of the point as text for display.
         */
        @SerializedName("time")
        String time;

        @SerializedName("status")
        String status;

        /**
         * May be absent; the table then looks the address up and keeps it here.
         */
        @SerializedName("address")
        String address;

        /**
         * "lat,lng" text, as in RealTimeData.latlng.
         */
        @SerializedName("latlng")
        String latlng;

        /**
         * Null, not 0, when the point has no speed, so a real zero stays distinct from a missing
         * value.
         */
        @SerializedName("speed")
        Double speed;

        /**
         * Null when missing, as with speed.
         */
        @SerializedName("oil")
        Double oil;

        /**
         * Null when missing, as with speed.
         */
        @SerializedName("temperature")
        Double temperature;

        /**
         * A primitive, so a missing id reads as 0 and may clash with a real 0.
         */
        public int getId() {
            return id;
        }

        public String getTime() {
            return time;
        }

        public String getStatus() {
            return status;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getLatlng() {
            return latlng;
        }

        public Double getSpeed() {
            return speed;
        }

        public Double getOil() {
            return oil;
        }

        public Double getTemperature() {
            return temperature;
        }
    }

    /**
     * Totals for the whole track; only the duration text is kept.
     */
    public static class Summary {

        /**
         * Duration of the track as display text.
         */
        @SerializedName("time_duration_text")
        String timeDurationText;

        public String getTimeDurationText() {
            return timeDurationText;
        }
    }

    public List<History> getHistoryData() {
        return historyData;
    }

    public void setHistoryData(List<History> historyData) {
        this.historyData = historyData;
    }

    public Vehicle getObject() {
        return object;
    }

    public void setObject(Vehicle object) {
        this.object = object;
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }
}
