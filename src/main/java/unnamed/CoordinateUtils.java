/*
 * Converts WGS84 latitude/longitude into the GCJ-02 offset system, inverts that conversion
 * numerically, and measures great-circle distances in meters. wgs84ToGcj02 first asks
 * isPointOutsideBorder, which ray-casts the point against the closed borderPolygon ring through
 * isInPolygon. Points outside come back unchanged, and points inside are shifted by offsets from
 * transformLat and transformLon that are scaled into degrees. findCenter runs that forward
 * conversion on the corners and center of a shrinking box until the center lands on the target,
 * using isInBox to pick the next quadrant. LatLng2 is the mutable latitude-first pair that every
 * method here passes around.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class CoordinateUtils {

    /**
     * Raw List of 17 LatLng2 points, filled by an instance initializer of an anonymous ArrayList
     * subclass. Entries are (lat, lng) like every LatLng2 here.
     */
    public static final List coastPolygon = new ArrayList<LatLng2>() {{
        add(new LatLng2(48.052452, 86.849838));
        add(new LatLng2(28.812249, 92.295438));
        add(new LatLng2(40.085530, 123.202896));
        add(new LatLng2(22.377220, 100.758194));
        add(new LatLng2(20.482414, 110.251199));
        add(new LatLng2(19.560788, 110.416775));
        add(new LatLng2(18.896687, 108.908197));
        add(new LatLng2(24.793342, 121.501147));
        add(new LatLng2(31.623951, 121.560938));
        add(new LatLng2(42.472262, 104.778004));
        add(new LatLng2(40.760438, 127.185911));
        add(new LatLng2(34.291351, 77.807567));
        add(new LatLng2(20.517085, 107.942339));
        add(new LatLng2(20.932509, 112.320895));
        add(new LatLng2(24.751346, 119.790198));
        add(new LatLng2(31.087144, 123.727219));
        add(new LatLng2(52.098515, 128.289749));
    }};


    /**
     * Closed ring of (lat, lng) vertices that wgs84ToGcj02 tests against through
     * isPointOutsideBorder. The last entry repeats the first, and isInPolygon depends on that
     * because it only walks consecutive pairs and never joins the last vertex back to index 0.
     * Adding or reordering vertices changes which points get offset. It is a public mutable list
     * shared by every caller.
     */
    public static final List borderPolygon = new ArrayList<LatLng2>() {{
        add(new LatLng2(27.32083, 88.91693));
        add(new LatLng2(27.54243, 88.76464));
        add(new LatLng2(28.00805, 88.83575));
        add(new LatLng2(28.11680, 88.62435));
        add(new LatLng2(27.86605, 88.14279));
        add(new LatLng2(27.82305, 87.19275));
        add(new LatLng2(28.11166, 86.69527));
        add(new LatLng2(27.90888, 86.45137));
        add(new LatLng2(28.15805, 86.19769));
        add(new LatLng2(27.88625, 86.00540));
        add(new LatLng2(28.27916, 85.72137));
        add(new LatLng2(28.30666, 85.11095));
        add(new LatLng2(28.59104, 85.19518));
        add(new LatLng2(28.54444, 84.84665));
        add(new LatLng2(28.73402, 84.48623));
        add(new LatLng2(29.26097, 84.11651));
        add(new LatLng2(29.18902, 83.54790));
        add(new LatLng2(29.63166, 83.19109));
        add(new LatLng2(30.06923, 82.17525));
        add(new LatLng2(30.33444, 82.11123));
        add(new LatLng2(30.38500, 81.42623));
        add(new LatLng2(30.01194, 81.23221));
        add(new LatLng2(30.20435, 81.02536));
        add(new LatLng2(30.57552, 80.20700));
        add(new LatLng2(30.73374, 80.25423));
        add(new LatLng2(30.96583, 79.86304));
        add(new LatLng2(30.95708, 79.55429));
        add(new LatLng2(31.43729, 79.08082));
        add(new LatLng2(31.30895, 78.76825));
        add(new LatLng2(31.96847, 78.77075));
        add(new LatLng2(32.24304, 78.47594));
        add(new LatLng2(32.55610, 78.40595));
        add(new LatLng2(32.63902, 78.74623));
        add(new LatLng2(32.35083, 78.97110));
        add(new LatLng2(32.75666, 79.52874));
        add(new LatLng2(33.09944, 79.37511));
        add(new LatLng2(33.42863, 78.93623));
        add(new LatLng2(33.52041, 78.81387));
        add(new LatLng2(34.06833, 78.73581));
        add(new LatLng2(34.35001, 78.98535));
        add(new LatLng2(34.61180, 78.33707));
        add(new LatLng2(35.28069, 78.02305));
        add(new LatLng2(35.49902, 78.07180));
        add(new LatLng2(35.50133, 77.82393));
        add(new LatLng2(35.61250, 76.89526));
        add(new LatLng2(35.90665, 76.55304));
        add(new LatLng2(35.81458, 76.18061));
        add(new LatLng2(36.07082, 75.92887));
        add(new LatLng2(36.23751, 76.04166));
        add(new LatLng2(36.66343, 75.85984));
        add(new LatLng2(36.73169, 75.45179));
        add(new LatLng2(36.91156, 75.39902));
        add(new LatLng2(36.99719, 75.14787));
        add(new LatLng2(37.02782, 74.56543));
        add(new LatLng2(37.17000, 74.39089));
        add(new LatLng2(37.23733, 74.91574));
        add(new LatLng2(37.40659, 75.18748));
        add(new LatLng2(37.65243, 74.90360));
        add(new LatLng2(38.47256, 74.85442));
        add(new LatLng2(38.67438, 74.35471));
        add(new LatLng2(38.61271, 73.81401));
        add(new LatLng2(38.88653, 73.70818));
        add(new LatLng2(38.97256, 73.85235));
        add(new LatLng2(39.23569, 73.62005));
        add(new LatLng2(39.45483, 73.65569));
        add(new LatLng2(39.59965, 73.95471));
        add(new LatLng2(39.76896, 73.84290));
        add(new LatLng2(40.04202, 73.99096));
        add(new LatLng2(40.32792, 74.88089));
        add(new LatLng2(40.51723, 74.85880));
        add(new LatLng2(40.45042, 75.23394));
        add(new LatLng2(40.64452, 75.58284));
        add(new LatLng2(40.29800, 75.70374));
        add(new LatLng2(40.35324, 76.33440));
        add(new LatLng2(41.01258, 76.87067));
        add(new LatLng2(41.04079, 78.08083));
        add(new LatLng2(41.39286, 78.39554));
        add(new LatLng2(42.03954, 80.24513));
        add(new LatLng2(42.19622, 80.23402));
        add(new LatLng2(42.63245, 80.15804));
        add(new LatLng2(42.81565, 80.25796));
        add(new LatLng2(42.88545, 80.57226));
        add(new LatLng2(43.02906, 80.38405));
        add(new LatLng2(43.16830, 80.81526));
        add(new LatLng2(44.11378, 80.36887));
        add(new LatLng2(44.63580, 80.38499));
        add(new LatLng2(44.73408, 80.51589));
        add(new LatLng2(44.90282, 79.87106));
        add(new LatLng2(45.34970, 81.67928));
        add(new LatLng2(45.15748, 81.94803));
        add(new LatLng2(45.13303, 82.56638));
        add(new LatLng2(45.43581, 82.64624));
        add(new LatLng2(45.58310, 82.32179));
        add(new LatLng2(47.20061, 83.03443));
        add(new LatLng2(46.97332, 83.93026));
        add(new LatLng2(46.99361, 84.67804));
        add(new LatLng2(46.82770, 84.80318));
        add(new LatLng2(47.05910, 85.52257));
        add(new LatLng2(47.26221, 85.70139));
        add(new LatLng2(47.93721, 85.53707));
        add(new LatLng2(48.39333, 85.76596));
        add(new LatLng2(48.54277, 86.59791));
        add(new LatLng2(49.11020, 86.87602));
        add(new LatLng2(49.09262, 87.34821));
        add(new LatLng2(49.17295, 87.84070));
        add(new LatLng2(48.98304, 87.89291));
        add(new LatLng2(48.88103, 87.76110));
        add(new LatLng2(48.73499, 88.05942));
        add(new LatLng2(48.56541, 87.99194));
        add(new LatLng2(48.40582, 88.51679));
        add(new LatLng2(48.21193, 88.61179));
        add(new LatLng2(47.99374, 89.08514));
        add(new LatLng2(47.88791, 90.07096));
        add(new LatLng2(46.95221, 90.91360));
        add(new LatLng2(46.57735, 91.07027));
        add(new LatLng2(46.29694, 90.92151));
        add(new LatLng2(46.01735, 91.02651));
        add(new LatLng2(45.57972, 90.68193));
        add(new LatLng2(45.25305, 90.89694));
        add(new LatLng2(45.07729, 91.56088));
        add(new LatLng2(44.95721, 93.55470));
        add(new LatLng2(44.35499, 94.71735));
        add(new LatLng2(44.29416, 95.41061));
        add(new LatLng2(44.01937, 95.34109));
        add(new LatLng2(43.99311, 95.53339));
        add(new LatLng2(43.28388, 95.87901));
        add(new LatLng2(42.73499, 96.38206));
        add(new LatLng2(42.79583, 97.16540));
        add(new LatLng2(42.57194, 99.51012));
        add(new LatLng2(42.67707, 100.8425));
        add(new LatLng2(42.50972, 101.8147));
        add(new LatLng2(42.23333, 102.0772));
        add(new LatLng2(41.88721, 103.4164));
        add(new LatLng2(41.87721, 104.5267));
        add(new LatLng2(41.67068, 104.5237));
        add(new LatLng2(41.58666, 105.0065));
        add(new LatLng2(42.46624, 107.4758));
        add(new LatLng2(42.42999, 109.3107));
        add(new LatLng2(42.64576, 110.1064));
        add(new LatLng2(43.31694, 110.9897));
        add(new LatLng2(43.69221, 111.9583));
        add(new LatLng2(44.37527, 111.4214));
        add(new LatLng2(45.04944, 111.8730));
        add(new LatLng2(45.08055, 112.4272));
        add(new LatLng2(44.84610, 112.8530));
        add(new LatLng2(44.74527, 113.6380));
        add(new LatLng2(45.38943, 114.5453));
        add(new LatLng2(45.45860, 115.7019));
        add(new LatLng2(45.72193, 116.2104));
        add(new LatLng2(46.29583, 116.5855));
        add(new LatLng2(46.41888, 117.3755));
        add(new LatLng2(46.57069, 117.4250));
        add(new LatLng2(46.53645, 117.8455));
        add(new LatLng2(46.73638, 118.3147));
        add(new LatLng2(46.59895, 119.7068));
        add(new LatLng2(46.71513, 119.9315));
        add(new LatLng2(46.90221, 119.9225));
        add(new LatLng2(47.66499, 119.1250));
        add(new LatLng2(47.99475, 118.5393));
        add(new LatLng2(48.01125, 117.8046));
        add(new LatLng2(47.65741, 117.3827));
        add(new LatLng2(47.88805, 116.8747));
        add(new LatLng2(47.87819, 116.2624));
        add(new LatLng2(47.69186, 115.9231));
        add(new LatLng2(47.91749, 115.5944));
        add(new LatLng2(48.14353, 115.5491));
        add(new LatLng2(48.25249, 115.8358));
        add(new LatLng2(48.52055, 115.8111));
        add(new LatLng2(49.83047, 116.7114));
        add(new LatLng2(49.52058, 117.8747));
        add(new LatLng2(49.92263, 118.5746));
        add(new LatLng2(50.09631, 119.3210));
        add(new LatLng2(50.33028, 119.3600));
        add(new LatLng2(50.39027, 119.1386));
        add(new LatLng2(51.62083, 120.0641));
        add(new LatLng2(52.11500, 120.7767));
        add(new LatLng2(52.34423, 120.6259));
        add(new LatLng2(52.54267, 120.7122));
        add(new LatLng2(52.58805, 120.0819));
        add(new LatLng2(52.76819, 120.0314));
        add(new LatLng2(53.26374, 120.8307));
        add(new LatLng2(53.54361, 123.6147));
        add(new LatLng2(53.18832, 124.4933));
        add(new LatLng2(53.05027, 125.6200));
        add(new LatLng2(52.87520, 125.6573));
        add(new LatLng2(52.75722, 126.0968));
        add(new LatLng2(52.57610, 125.9943));
        add(new LatLng2(52.12694, 126.5550));
        add(new LatLng2(51.99437, 126.4412));
        add(new LatLng2(51.38138, 126.9139));
        add(new LatLng2(51.26555, 126.8176));
        add(new LatLng2(51.31923, 126.9689));
        add(new LatLng2(51.05825, 126.9331));
        add(new LatLng2(50.74138, 127.2919));
        add(new LatLng2(50.31472, 127.3340));
        add(new LatLng2(50.20856, 127.5861));
        add(new LatLng2(49.80588, 127.5150));
        add(new LatLng2(49.58665, 127.8380));
        add(new LatLng2(49.58443, 128.7119));
        add(new LatLng2(49.34676, 129.1118));
        add(new LatLng2(49.41580, 129.4902));
        add(new LatLng2(48.86464, 130.2246));
        add(new LatLng2(48.86041, 130.6740));
        add(new LatLng2(48.60576, 130.5236));
        add(new LatLng2(48.32680, 130.8240));
        add(new LatLng2(48.10839, 130.6598));
        add(new LatLng2(47.68721, 130.9922));
        add(new LatLng2(47.71027, 132.5211));
        add(new LatLng2(48.09888, 133.0827));
        add(new LatLng2(48.06888, 133.4843));
        add(new LatLng2(48.39112, 134.4153));
        add(new LatLng2(48.26713, 134.7408));
        add(new LatLng2(47.99207, 134.5576));
        add(new LatLng2(47.70027, 134.7608));
        add(new LatLng2(47.32333, 134.1825));
        add(new LatLng2(46.64017, 133.9977));
        add(new LatLng2(46.47888, 133.8472));
        add(new LatLng2(46.25363, 133.9016));
        add(new LatLng2(45.82347, 133.4761));
        add(new LatLng2(45.62458, 133.4702));
        add(new LatLng2(45.45083, 133.1491));
        add(new LatLng2(45.05694, 133.0253));
        add(new LatLng2(45.34582, 131.8684));
        add(new LatLng2(44.97388, 131.4691));
        add(new LatLng2(44.83649, 130.9530));
        add(new LatLng2(44.05193, 131.2980));
        add(new LatLng2(43.53624, 131.1912));
        add(new LatLng2(43.38958, 131.3104));
        add(new LatLng2(42.91645, 131.1285));
        add(new LatLng2(42.74485, 130.4327));
        add(new LatLng2(42.42186, 130.6044));
        add(new LatLng2(42.71416, 130.2468));
        add(new LatLng2(42.88794, 130.2514));
        add(new LatLng2(43.00457, 129.9046));
        add(new LatLng2(42.43582, 129.6955));
        add(new LatLng2(42.44624, 129.3493));
        add(new LatLng2(42.02736, 128.9269));
        add(new LatLng2(42.00124, 128.0566));
        add(new LatLng2(41.58284, 128.3002));
        add(new LatLng2(41.38124, 128.1529));
        add(new LatLng2(41.47249, 127.2708));
        add(new LatLng2(41.79222, 126.9047));
        add(new LatLng2(41.61176, 126.5661));
        add(new LatLng2(40.89694, 126.0118));
        add(new LatLng2(40.47037, 124.8851));
        add(new LatLng2(40.09362, 124.3736));
        add(new LatLng2(39.82777, 124.1280));
        add(new LatLng2(39.81430, 123.2422));
        add(new LatLng2(39.67388, 123.2167));
        add(new LatLng2(38.99638, 121.6480));
        add(new LatLng2(38.86110, 121.6982));
        add(new LatLng2(38.71909, 121.1873));
        add(new LatLng2(38.91221, 121.0887));
        add(new LatLng2(39.09013, 121.6794));
        add(new LatLng2(39.21860, 121.5994));
        add(new LatLng2(39.35166, 121.7511));
        add(new LatLng2(39.52847, 121.2283));
        add(new LatLng2(39.62322, 121.5330));
        add(new LatLng2(39.81138, 121.4683));
        add(new LatLng2(40.00305, 121.8810));
        add(new LatLng2(40.50562, 122.2987));
        add(new LatLng2(40.73874, 122.0521));
        add(new LatLng2(40.92194, 121.1775));
        add(new LatLng2(40.19610, 120.4468));
        add(new LatLng2(39.87242, 119.5264));
        add(new LatLng2(39.15693, 118.9715));
        add(new LatLng2(39.04083, 118.3273));
        add(new LatLng2(39.19846, 117.8890));
        add(new LatLng2(38.67555, 117.5364));
        add(new LatLng2(38.38666, 117.6722));
        add(new LatLng2(38.16721, 118.0281));
        add(new LatLng2(38.15290, 118.8378));
        add(new LatLng2(37.87832, 119.0355));
        add(new LatLng2(37.30054, 118.9566));
        add(new LatLng2(37.14361, 119.2328));
        add(new LatLng2(37.15138, 119.7672));
        add(new LatLng2(37.35228, 119.8529));
        add(new LatLng2(37.83499, 120.7371));
        add(new LatLng2(37.42458, 121.5800));
        add(new LatLng2(37.55256, 122.1282));
        add(new LatLng2(37.41833, 122.1814));
        add(new LatLng2(37.39624, 122.5586));
        add(new LatLng2(37.20999, 122.5972));
        add(new LatLng2(37.02583, 122.4005));
        add(new LatLng2(37.01978, 122.5392));
        add(new LatLng2(36.89361, 122.5047));
        add(new LatLng2(36.84298, 122.1923));
        add(new LatLng2(37.00027, 121.9566));
        add(new LatLng2(36.75889, 121.5944));
        add(new LatLng2(36.61666, 120.7764));
        add(new LatLng2(36.52638, 120.9600));
        add(new LatLng2(36.37582, 120.8753));
        add(new LatLng2(36.42277, 120.7062));
        add(new LatLng2(36.14075, 120.6956));
        add(new LatLng2(36.04190, 120.3436));
        add(new LatLng2(36.26345, 120.3078));
        add(new LatLng2(36.19998, 120.0889));
        add(new LatLng2(35.95943, 120.2378));
        add(new LatLng2(35.57893, 119.6475));
        add(new LatLng2(34.88499, 119.1761));
        add(new LatLng2(34.31145, 120.2487));
        add(new LatLng2(32.97499, 120.8858));
        add(new LatLng2(32.63889, 120.8375));
        add(new LatLng2(32.42958, 121.3348));
        add(new LatLng2(32.11333, 121.4412));
        add(new LatLng2(32.02166, 121.7066));
        add(new LatLng2(31.67833, 121.8275));
        add(new LatLng2(29.88211, 122.1196));
        add(new LatLng2(29.58916, 121.9744));
        add(new LatLng2(29.19527, 121.9336));
        add(new LatLng2(28.72798, 121.6113));
        add(new LatLng2(28.34722, 121.6417));
        add(new LatLng2(28.13889, 121.3419));
        add(new LatLng2(27.45083, 120.6655));
        add(new LatLng2(27.20777, 120.5075));
        add(new LatLng2(26.64465, 120.1280));
        add(new LatLng2(26.36777, 119.9489));
        add(new LatLng2(25.99069, 119.7058));
        add(new LatLng2(25.28361, 121.5632));
        add(new LatLng2(25.00722, 122.0004));
        add(new LatLng2(24.47638, 121.8397));
        add(new LatLng2(23.08750, 121.3556));
        add(new LatLng2(21.92791, 120.7196));
        add(new LatLng2(23.23666, 116.7871));
        add(new LatLng2(22.93902, 116.4817));
        add(new LatLng2(22.73916, 115.7978));
        add(new LatLng2(22.65889, 115.5367));
        add(new LatLng2(22.53305, 114.8722));
        add(new LatLng2(22.26056, 114.2961));
        add(new LatLng2(21.86930, 112.9400));
        add(new LatLng2(21.70139, 112.2819));
        add(new LatLng2(21.52680, 111.6440));
        add(new LatLng2(19.63829, 111.0215));
        // This vertex repeats the one above it, so the edge between them has equal longitudes.
        // isInPolygon's strict lower bound on longitude never counts such an edge.
        add(new LatLng2(19.52888, 110.8550));
        add(new LatLng2(19.52888, 110.8550));
        add(new LatLng2(19.16761, 110.4832));
        add(new LatLng2(18.80083, 110.5255));
        add(new LatLng2(18.38520, 110.0503));
        add(new LatLng2(18.39152, 109.7594));
        add(new LatLng2(18.19777, 109.7036));
        add(new LatLng2(18.50562, 108.6871));
        add(new LatLng2(19.28028, 108.6283));
        add(new LatLng2(19.72360, 109.1653));
        add(new LatLng2(21.51444, 108.2447));
        add(new LatLng2(21.54241, 107.9900));
        add(new LatLng2(21.66694, 107.7831));
        add(new LatLng2(21.60526, 107.3627));
        add(new LatLng2(22.03083, 106.6933));
        add(new LatLng2(22.45682, 106.5517));
        add(new LatLng2(22.76389, 106.7875));
        add(new LatLng2(22.86694, 106.7029));
        add(new LatLng2(22.91253, 105.8771));
        add(new LatLng2(23.32416, 105.3587));
        add(new LatLng2(23.18027, 104.9075));
        add(new LatLng2(22.81805, 104.7319));
        add(new LatLng2(22.68750, 104.3747));
        add(new LatLng2(22.79812, 104.1113));
        add(new LatLng2(22.50387, 103.9687));
        add(new LatLng2(22.78287, 103.6538));
        add(new LatLng2(22.58436, 103.5224));
        add(new LatLng2(22.79451, 103.3337));
        add(new LatLng2(22.43652, 103.0304));
        add(new LatLng2(22.77187, 102.4744));
        add(new LatLng2(22.39629, 102.1407));
        add(new LatLng2(22.49777, 101.7415));
        add(new LatLng2(22.20916, 101.5744));
        add(new LatLng2(21.83444, 101.7653));
        add(new LatLng2(21.14451, 101.7860));
        add(new LatLng2(21.17687, 101.2919));
        add(new LatLng2(21.57264, 101.1482));
        add(new LatLng2(21.76903, 101.0990));
        add(new LatLng2(21.47694, 100.6397));
        add(new LatLng2(21.43546, 100.2057));
        add(new LatLng2(21.72555, 99.97763));
        add(new LatLng2(22.05018, 99.95741));
        add(new LatLng2(22.15592, 99.16785));
        add(new LatLng2(22.93659, 99.56484));
        add(new LatLng2(23.08204, 99.51130));
        add(new LatLng2(23.18916, 98.92747));
        add(new LatLng2(23.97076, 98.67991));
        add(new LatLng2(24.16007, 98.89073));
        add(new LatLng2(23.92999, 97.54762));
        add(new LatLng2(24.26055, 97.75930));
        add(new LatLng2(24.47666, 97.54305));
        add(new LatLng2(24.73992, 97.55255));
        add(new LatLng2(25.61527, 98.19109));
        add(new LatLng2(25.56944, 98.36137));
        add(new LatLng2(25.85597, 98.71040));
        add(new LatLng2(26.12527, 98.56944));
        add(new LatLng2(26.18472, 98.73109));
        add(new LatLng2(26.79166, 98.77777));
        add(new LatLng2(27.52972, 98.69699));
        add(new LatLng2(27.67250, 98.45888));
        add(new LatLng2(27.54014, 98.31992));
        add(new LatLng2(28.14889, 98.14499));
        add(new LatLng2(28.54652, 97.55887));
        add(new LatLng2(28.22277, 97.34888));
        add(new LatLng2(28.46749, 96.65387));
        add(new LatLng2(28.35111, 96.40193));
        add(new LatLng2(28.52500, 96.34027));
        add(new LatLng2(28.79569, 96.61373));
        add(new LatLng2(29.05666, 96.47083));
        add(new LatLng2(28.90138, 96.17532));
        add(new LatLng2(29.05972, 96.14888));
        add(new LatLng2(29.25757, 96.39172));
        add(new LatLng2(29.46444, 96.08315));
        add(new LatLng2(29.03527, 95.38777));
        add(new LatLng2(29.33346, 94.64751));
        add(new LatLng2(29.07348, 94.23456));
        add(new LatLng2(28.66920, 93.96172));
        add(new LatLng2(28.61876, 93.35194));
        add(new LatLng2(28.31930, 93.22205));
        add(new LatLng2(28.14190, 92.71044));
        add(new LatLng2(27.86194, 92.54498));
        add(new LatLng2(27.76472, 91.65776));
        add(new LatLng2(27.94500, 91.66277));
        add(new LatLng2(28.08111, 91.30138));
        add(new LatLng2(27.96999, 91.08693));
        add(new LatLng2(28.07958, 90.37650));
        add(new LatLng2(28.24257, 90.38898));
        add(new LatLng2(28.32369, 89.99819));
        add(new LatLng2(28.05777, 89.48749));
        // Closing vertex, identical to the first, which supplies the final edge of the ring.
        add(new LatLng2(27.32083, 88.91693));
    }};

    /**
     * Degrees to radians. For example, 180 gives Math.PI and 90 gives about 1.5708.
     */
    public static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    /**
     * Great-circle distance in meters between two points given in degrees, using the haversine
     * form s = 2·asin(√(hav(Δlat) + cos lat1·cos lat2·hav(Δlng))). Worked example: (0, 0) to (0,
     * 1) gives Δlng ≈ 0.0174533 rad and hav ≈ 7.615e-5, so s ≈ 0.0174533 and the result is about
     * 111,192 m. No range check is made on the inputs.
     */
    public static double haversineDistance(final double lat1,final double lng1,final double lat2, final double lng2) {
        double radLat1 = toRadians(lat1);
        double radLng1 = toRadians(lng1);
        double radLat2 = toRadians(lat2);
        double radLng2 = toRadians(lng2);
        // Taking the absolute value does not change the result, because hav squares the sine and
        // is even in its argument.
        double a = Math.abs(radLat1 - radLat2);
        double b = Math.abs(radLng1 - radLng2);
        double s = 2 * Math.asin(Math.sqrt(hav(a) + Math.cos(radLat1) * Math.cos(radLat2) * hav(b)));
        // Earth radius in meters
        return s * 6370850.0;
    }

    /**
     * Convenience overload that unpacks both points. A null argument throws NullPointerException
     * on the field access.
     */
    public static double distance(LatLng2 p1, LatLng2 p2){
        return haversineDistance(p1.lat, p1.lng, p2.lat, p2.lng);
    }

    /**
     * Haversine of theta, sin²(θ/2), which equals (1 − cos θ)/2. It gives 0 at θ = 0 and 1 at θ =
     * π.
     */
    public static double hav(double theta) {
        double s = Math.sin(theta / 2);
        return s * s;
    }

    /**
     * Mutable coordinate pair whose fields are public and reassigned in place by set. Shared
     * instances therefore see each other's changes, for example the object wgs84ToGcj02 returns
     * unchanged for outside points.
     */
    public static class LatLng2 {

        /**
         * Latitude in degrees; lng below is longitude in degrees. No constructor or setter
         * validates them.
         */
        public double lat;
        public double lng;

        /**
         * Origin point (0, 0). isZero reports true for it.
         */
        public LatLng2(){
            this.lat = 0.0;
            this.lng = 0.0;
        }

        public LatLng2(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        /**
         * Inclusive bounds: a latitude of exactly ±90 or a longitude of exactly ±180 counts as in
         * range. NaN fields fail every comparison and so report in range.
         */
        public boolean isOutOfRange() {
            if (lat < -90 || lat > 90 || lng > 180 || lng < -180) {
                return true;
            }
            return false;
        }

        /**
         * Both axes must be within 1e-5 degrees of zero. That is roughly 1.1 m of latitude, so
         * near-origin noise also counts as zero.
         */
        public boolean isZero() {
            return Math.abs(this.lat) < 1e-5 && Math.abs(this.lng) < 1e-5;
        }

        public void set(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        @Override
        public String toString() {
            // Locale.ENGLISH keeps '.' as the decimal separator whatever the default locale is.
            // Each value is padded to width 10 with six decimals, so (39.9042, 116.4074) prints as
            // "[ 39.904200, 116.407400]".
            return String.format(Locale.ENGLISH, "[%10.6f, %10.6f]", lat, lng);
        }
    }

    /**
     * Forward conversion. Outside the border the argument itself is returned, not a copy, so
     * mutating the result also mutates the input. Inside, the offsets in meters from
     * transformLat/transformLon are divided by the radii of curvature at that latitude to turn
     * them into degrees. Worked example, taking (35, 105) as inside the border: x = y = 0, so dLat
     * = −100 and dLon = 300. These become about −0.00090° and +0.00329°, giving roughly (34.99910,
     * 105.00329).
     */
    public static LatLng2 wgs84ToGcj02(LatLng2 p) {// transform WGS84 to GCJ02
        // a is used as the ellipsoid radius in meters and ee as the eccentricity squared in the
        // meridian and prime-vertical radius terms below.
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double pi = Math.PI;

        // Allocated before the border check, but only filled and returned on the inside path.
        LatLng2 r = new LatLng2();

        if (isPointOutsideBorder(p)) {
            return p; // 不在中国境内
        }

        // Offsets are measured from longitude 105 and latitude 35, so transformLat and
        // transformLon see x and y near zero around that reference point.
        double x = p.lng - 105.0;
        double y = p.lat - 35.0;

        double dLat = transformLat(x, y);
        double dLon = transformLon(x, y);

        double radLat = p.lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        // magic becomes 1 − e²·sin²(lat). At latitude 35 that is about 0.99780.
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);

        // a(1−ee)/magic^1.5 is the meridian radius of curvature, so dLat·180/(M·π) converts meters
        // north into degrees. The next line does the same east-west with the parallel radius
        // a/√magic·cos(lat). At the poles cos(lat) is zero and that division is not guarded.
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);

        r.lat = p.lat + dLat;
        r.lng = p.lng + dLon;
        return r;
    }

    // Searches for the WGS84 point whose GCJ02 transform lands on p by repeatedly halving a 1-degree box
    public static LatLng2 findCenter(LatLng2 p) {
        // The box starts 1° wide, centered on the target p, which is in GCJ-02 terms. tl holds the
        // lower latitude and longitude, and br the higher ones.
        double tlLat = p.lat - 0.5, tlLon = p.lng - 0.5, brLat = p.lat + 0.5, brLon = p.lng + 0.5;
        // Caps the bisection at 30 halvings, so the loop runs at most 31 times and the last box
        // side is 1/2³⁰ degree, about 9.3e-10°.
        int searchTimes = 30;
        // Stop tolerance in degrees, applied to |Δlat| + |Δlng| between the converted center and
        // p.
        double accuracy = 0.00001;

        while (true) {

            // find edge point to check

            LatLng2 topLeft = new LatLng2(tlLat, tlLon);
            // Three corners and the center are converted each round. The fourth quadrant needs no
            // corner, because it is the fallback when p is in none of the other three boxes.
            LatLng2 topLeftChina = wgs84ToGcj02(topLeft);
            LatLng2 topRight = new LatLng2(tlLat, brLon);
            LatLng2 topRightChina = wgs84ToGcj02(topRight);
            LatLng2 bottomLeft = new LatLng2(brLat, tlLon);
            LatLng2 bottomLeftChina = wgs84ToGcj02(bottomLeft);
            // Candidate answer for this round. For a p outside the border, wgs84ToGcj02 leaves it
            // unchanged, so the first round returns p's own coordinates almost immediately.
            LatLng2 centerA = new LatLng2((tlLat + brLat)/2, (tlLon + brLon)/2);
            LatLng2 centerAChina = wgs84ToGcj02(centerA);
            double diffLat = centerAChina.lat - p.lat;
            double diffLon = centerAChina.lng - p.lng;
            if (diffLat < 0) {
                diffLat = -diffLat;
            }
            if (diffLon < 0) {
                diffLon = -diffLon;
            }
            // L1 distance in degrees. For example, an error of 0.000004 in latitude and 0.000005
            // in longitude sums to 0.000009, which is under the tolerance, so the search stops.
            double diff = diffLat + diffLon;

            // 判断搜索结束条件
            if (diff <= accuracy || searchTimes <= 0) {

                // Returns a fresh object. The input p is never modified here.
                return new LatLng2((tlLat + brLat)/2, (tlLon + brLon)/2);
            }
            // Decremented only after the stop check, so the round where searchTimes reaches 0
            // still evaluates and returns its center.
            searchTimes -= 1;


            // The box between a converted corner and the converted center stands in for that
            // quadrant's image. isInBox is inclusive, so a p on a shared edge goes to the first
            // quadrant tested. The four branches keep, in order, the low-lat/low-lng,
            // low-lat/high-lng, high-lat/low-lng and high-lat/high-lng half of each axis.
            if (isInBox(p, topLeftChina, centerAChina)) {
                brLat = (tlLat + brLat)/2;
                brLon = (tlLon + brLon)/2;
            } else if (isInBox(p, topRightChina, centerAChina)) {

                brLat = (tlLat + brLat)/2;
                tlLon = (tlLon + brLon)/2;
            } else if (isInBox(p, bottomLeftChina, centerAChina)) {

                tlLat = (tlLat + brLat)/2;
                brLon = (tlLon +brLon)/2;
            } else {
                // Fallback, taken when p is not in any of the first three boxes, including when
                // the curved mapping puts it in none of them. The search then continues in the
                // high-lat/high-lng quadrant.
                tlLat = (tlLat + brLat)/2;
                tlLon = (tlLon + brLon)/2;
            }

        }
    }

    // Whether p lies inside the box spanned by a and b
    public static boolean isInBox(LatLng2 p, LatLng2 a, LatLng2 b) {
        // The corners may be passed in either order. With a = (1, 5) and b = (3, 2) the box spans
        // lat 1..3 and lng 2..5, and p = (3, 2) is inside because the bounds are inclusive.
        double latMin = Math.min(a.lat, b.lat);
        double latMax = Math.max(a.lat, b.lat);
        double lngMin = Math.min(a.lng, b.lng);
        double lngMax = Math.max(a.lng, b.lng);

        return p.lat >= latMin && p.lat <= latMax && p.lng >= lngMin && p.lng <= lngMax;
    }

    /**
     * Two entry points for the same test, one taking raw degrees and one taking a LatLng2. Both
     * negate isInPolygon against borderPolygon.
     */
    public static boolean isOutsideBorder(double lat, double lng) {
        // 检查点是否在边界多边形外
        return !isInPolygon(borderPolygon, lat, lng);
    }

    public static boolean isPointOutsideBorder(LatLng2 p) {
        // 检查点是否在边界多边形外
        return !isInPolygon(borderPolygon, p.lat, p.lng);
    }


    /**
     * Ray-casting test that counts polygon edges crossed by a ray running from the point toward
     * increasing latitude. An odd count means inside. The list must hold LatLng2 elements, or the
     * cast throws ClassCastException. An empty list throws on get(0), and a single vertex gives no
     * edges and so returns false.
     */
    public static boolean isInPolygon(List polygon, double lat, double lng) {

        int intersectCount = 0;
        // Edges are formed only between consecutive entries, so the ring must be closed by
        // repeating its first vertex at the end.
        LatLng2 p1 = (LatLng2) polygon.get(0);

        for (int i = 1; i < polygon.size(); i++) {
            LatLng2 p2 = (LatLng2) polygon.get(i);
            // The half-open longitude test (> min, ≤ max) counts a vertex shared by two edges
            // once, not twice, when the ray passes through it. Requiring lat ≤ max(edge lat) skips
            // edges lying wholly below the point.
            if (lng > Math.min(p1.lng, p2.lng) &&
                    lng <= Math.max(p1.lng, p2.lng) &&
                    lat <= Math.max(p1.lat, p2.lat)) {
                // Short-circuiting keeps the division from running on an edge with equal
                // longitudes. An edge of constant latitude is counted directly, because the
                // previous check already placed the point at or below it. Otherwise the edge's
                // latitude at this longitude is interpolated. Example: for the square
                // (0,0),(0,10),(10,10),(10,0),(0,0) and the point (5,5), only the edge at lat 10
                // counts, so the count is 1 and the point is inside.
                if (p1.lng != p2.lng &&
                        (p1.lat == p2.lat ||
                                lat <= (lng - p1.lng) * (p2.lat - p1.lat) / (p2.lng - p1.lng) + p1.lat)) {
                    intersectCount++;
                }
            }
            // Slides the window so the current end vertex starts the next edge.
            p1 = p2;
        }
        // 奇数代表在多边形内
        return (intersectCount % 2) > 0;
    }

    /**
     * Northward offset, in meters, for offsets x = lng − 105 and y = lat − 35: a
     * quadratic-plus-root term followed by three sine series. At x = y = 0 every sine and the root
     * are zero, so it returns −100.
     */
    public static double transformLat(double x, double y) {
        double pi = Math.PI;
        // Math.abs keeps the square root defined for points west of longitude 105, where x is
        // negative.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Eastward counterpart of transformLat, in meters. Its sine series run in x only, and at x = y
     * = 0 it returns 300.
     */
    public static double transformLon(double x, double y) {
        double pi = Math.PI;
        // This base term weights x² and the root of |x| where transformLat weights y², so the two
        // offsets differ even at the same x and y.
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

}
