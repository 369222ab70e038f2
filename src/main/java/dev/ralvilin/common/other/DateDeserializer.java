/*
 * Converts a JSON primitive into a Date, choosing the parser by the string's length: exactly 10
 * characters goes to the short-date parser, exactly 5 to the short-time parser, and every other
 * length to the date-time parser.
 */
package dev.ralvilin.common.other;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import dev.ralvilin.common.util.DateUtils;

import java.lang.reflect.Type;
import java.util.Date;

public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws IllegalArgumentException {
        // getAsJsonPrimitive throws if the element is an object, array or JSON null, so only
        // string or number values reach the parsers.
        String dateStr = json.getAsJsonPrimitive().getAsString();
        if(json.getAsJsonPrimitive().getAsString().length() == 10) {
            return DateUtils.parseShortDate(dateStr);
        } else if(json.getAsJsonPrimitive().getAsString().length() == 5) {
            return DateUtils.parseShortTime(dateStr);
        }
        return DateUtils.parseShortDateTime(dateStr);
    }

}
