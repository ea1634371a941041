// Stand-in helper for the in-memory backends in stubs/: reads the data file's lists and pages results.
package io.atwork.stub;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class StubData {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private StubData() {
    }

    /** The data file's list under the field, one element a record; none gives an empty list. */
    public static <T> List<T> list(JsonNode data, String field, Class<T> type) {
        List<T> list = new ArrayList<>();
        data.path(field).forEach(node -> list.add(MAPPER.convertValue(node, type)));
        return list;
    }

    /** Skips, then limits; a limit of 0 or less means no limit. */
    public static <T> List<T> page(Stream<T> stream, int skip, int limit) {
        Stream<T> skipped = stream.skip(Math.max(skip, 0));
        return (limit > 0 ? skipped.limit(limit) : skipped).collect(Collectors.toList());
    }

    /** A filter that was not given (null) lets every value pass. */
    public static boolean equalsIfGiven(String filter, String value) {
        return filter == null || filter.equals(value);
    }

    public static boolean containsIfGiven(String text, String kw) {
        return kw == null || (text != null && text.contains(kw));
    }
}
