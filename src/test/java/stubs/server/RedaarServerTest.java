package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

/**
 * The server stand-in's rules that the query job rests on: matching and threat levels.
 */
public class RedaarServerTest {

    @Test
    public void matchesTypeVehicleAndRadiusAndRanksStreetsByTheLargestCount() throws Exception {
        RedaarServer server = new RedaarServer(Arrays.asList(
                "time,lat,lon,address,type,vehicle,temp,weather",
                "2014-10-01 10:00,46.0500,14.5000,A,parkiranje,car,12,sun",
                "2014-10-02 10:00,46.0500,14.5000,A,parkiranje,car,12,sun",
                "2014-10-03 10:00,46.0500,14.5000,A,parkiranje,car,12,sun",
                "2014-10-04 10:00,46.0500,14.5000,A,parkiranje,car,12,sun",
                "2014-10-05 10:00,46.0500,14.5000,A,parkiranje,car,12,sun",
                "2014-10-06 10:00,46.0510,14.5000,B,parkiranje,car,12,rain",
                "2014-10-07 10:00,46.0510,14.5000,B,parkiranje,car,12,rain",
                "2014-10-08 10:00,46.0520,14.5000,C,parkiranje,car,-3,cloud",
                "2014-10-09 10:00,46.0500,14.5000,D,parkiranje,cyclist,12,sun",
                "2014-10-10 10:00,46.0500,14.5000,E,hitrost,car,12,sun",
                "2014-10-11 10:00,46.0700,14.5000,F,parkiranje,car,12,sun"));
        JSONObject answer = new JSONObject(server.answer("/46.05,14.5/350/car/parkiranje/3,3/"));

        JSONArray results = answer.getJSONArray("results");
        assertEquals(3, results.length());
        String[][] expected = {{"A", "5", "high"}, {"B", "2", "medium"}, {"C", "1", "low"}};
        for (int i = 0; i < 3; i++) {
            JSONObject street = results.getJSONObject(i);
            assertEquals(expected[i][0], street.getString("address"));
            assertEquals(Integer.parseInt(expected[i][1]), street.getInt("number"));
            assertEquals(expected[i][2], street.getString("threat"));
        }
        JSONObject threat = answer.getJSONObject("threat");
        assertEquals(8, threat.getInt("number"));
        assertEquals("2014-10-08T10:00:00.000Z", threat.getString("lastDate"));
        assertEquals(1.0, threat.getDouble("avgInterval"), 1e-9);
        assertEquals(100.0 / 8, threat.getJSONArray("tempDistribution").getJSONObject(6).getDouble("freq"), 1e-9);
        // the newest row of the file, whatever matched
        assertEquals("sun", threat.getJSONObject("currWeather").getString("obs"));

        JSONObject none = new JSONObject(server.answer("/46.05,14.5/350/cyclist/hitrost/3,3/")).getJSONObject("threat");
        assertEquals(0, none.getInt("number"));
        assertFalse(none.has("lastDate"));
        assertEquals(350, none.getDouble("minDistance"), 1e-9);
    }
}
