/*
 * Screens a live stream of pen dots one at a time, removing dots that lie far from their
 * neighbours, and returns the dots that are ready to pass on. filterPoint must be called once per
 * incoming dot, in arrival order; it sets the dot's absolute coordinates, holds at most three dots
 * in pendingPointList and also appends the dot to the newest stroke in cacheStrokes. With three
 * dots held, detectFlyPredict compares their distances and turning angles against max_limit_dist
 * and returns the index of the outlier or -1. filterPoint then removes that dot from both lists or
 * releases the oldest one, and a pen-up flushes the rest. Every returned list holds copies made by
 * copyList.
 */
package app.ble.gatt;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FlyPointFilter {
    /**
     * Counters for the periodic log in copyList: calls to copyList, dots taken in by
     * absolutePoint, and dots copied out.
     */
    public int call_count = 0;
    public int in_points = 0;
    public int out_points = 0;
    /**
     * Average dot spacing and the outlier threshold, which is ten times it; they start at 5 and
     * 50, and in this class they change only when startCachedStroke re-measures the cached
     * strokes. detectFlyPredict derives all its other distance limits from max_limit_dist.
     */
    public double avg_dist = 5.0;
    public double max_limit_dist = avg_dist * 10;

    public static final Dot.ActionType penDown = Dot.ActionType.PEN_DOWN;
    public static final Dot.ActionType penUp = Dot.ActionType.PEN_UP;
    public static final Dot.ActionType penMove = Dot.ActionType.PEN_MOVE;

    /**
     * Dots held back until they can be judged, oldest first; it never holds more than three
     * between calls.
     */
    public List<Dot> pendingPointList = new ArrayList<>();
    /**
     * Recent strokes, oldest first, each holding the same Dot objects that pass through
     * pendingPointList; they feed the avg_dist measurement.
     */
    public List<List<Dot>> cacheStrokes = new ArrayList<>();
    public FlyPointFilter() {}

    /**
     * Builds a fresh Dot from the source's constructor fields, so later changes to the copy's type
     * or force leave the source dot as it was.
     */
    public static Dot copyPoint(Dot from) {
        Dot copy = new Dot(from.Counter, from.SectionID, from.OwnerID, from.BookID, from.PageID, from.timelong,
                from.x, from.y, from.fx, from.fy, from.force, from.angle, from.type);
        return copy;
    }

    /**
     * Caches a new stroke that starts at point. Once three strokes are cached, the threshold is
     * first taken again from their average dot distance and the oldest stroke is dropped. The
     * floor of 5 keeps the threshold at least 50. For example, an average of 7.2 gives 72.
     */
    private void startCachedStroke(Dot point) {
        if (cacheStrokes.size() >= 3) {
            // 计算denseStroke平均点距，下限为5
            Log.i("TEST", "密集点阵" + "-------------");
            avg_dist = Math.max(5, calAvgDist(cacheStrokes));
            max_limit_dist = avg_dist * 10;
            // Strokes are added only here and in filterPoint's empty-cache branch, so dropping one
            // before adding keeps the list at three strokes or fewer.
            cacheStrokes.remove(0);
        }
        List<Dot> lasts = new ArrayList<>();
        lasts.add(point);
        cacheStrokes.add(lasts);
    }

    /**
     * Returns new Dot copies of src, so callers never receive objects still held in the buffers.
     * Every return from filterPoint goes through here exactly once, even with an empty list, so
     * call_count counts filterPoint calls and the totals are logged on every 100th one.
     */
    public final List<Dot> copyList(List<Dot> src) {
        List<Dot> dst = new ArrayList<>();
        for (Dot dot : src) {
            Dot copy = copyPoint(dot);
            dst.add(copy);
        }
        out_points += src.size();
        call_count++;
        if (call_count % 100 == 0) {
            String str = "detect_fly_point, in_points:" + in_points + ", out_points:" + out_points;
            Log.i("ocr", str);
        }
        return dst;
    }

    /**
     * Sets ab_x and ab_y through Dot.toAbsolute and counts the dot; every distance and angle in
     * this class reads these fields, so this must run before any comparison.
     */
    public final Dot absolutePoint(Dot d) {
        in_points++;
        d.ab_x = Dot.toAbsolute(d.x, d.fx);
        d.ab_y = Dot.toAbsolute(d.y, d.fy);
        return d;
    }

    public static double calDist(Dot a, Dot b) {
        double dx = a.ab_x - b.ab_x;
        double dy = a.ab_y - b.ab_y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Averages the gaps between consecutive dots inside each stroke, never across strokes; for
     * example, strokes (0,0)-(3,4) and (0,0)-(6,8) give (5 + 10) / 2 = 7.5. Strokes with fewer
     * than two dots add nothing, and with no pairs at all it returns 0, which startCachedStroke
     * raises to 5.
     */
    public static double calAvgDist(List<List<Dot>> strokes) {
        double dists = 0;
        int count = 0;
        for (int i = 0; i < strokes.size(); i++) {
            List<Dot> stroke = strokes.get(i);
            for (int j = 1; j < stroke.size(); j++) {
                Dot p1 = stroke.get(j - 1);
                Dot p2 = stroke.get(j);
                double dist = calDist(p1, p2);
                dists += dist;
                count++;
            }
        }
        if (count > 0) {
            return dists / count;
        }
        return 0;
    }

    public static double calAngle(Dot a, Dot b) {
        // 计算夹角
        double dx = a.ab_x - b.ab_x;
        double dy = a.ab_y - b.ab_y;
        double angle = Math.atan2(dy, dx);
        return angle;
    }

    /**
     * Moves atan2 output into the range 0 to 2π, so that -π/2 becomes 3π/2 and all angles share
     * one range.
     */
    public static double adjustAngle(double angle) {
        if (angle < 0) {
            angle = 2 * Math.PI + angle;
        }
        return angle;
    }

    private static final double fortyDegreeRadian = 0.6981317007977318; // 40 度的弧度
    /**
     * Measures the gap the short way round the circle: 6.1 and 0.1 rad are 6.0 apart directly but
     * about 0.28 apart the other way, which is not over the 40-degree limit.
     */
    private static boolean angleDiffersBy(double angle1, double angle2, double threshold) {
        double diff = Math.abs(angle1 - angle2);
        return Math.min(diff, 2 * Math.PI - diff) > threshold;
    }
    public static boolean differsBy(double data1, double data2, double threshold) {
        if (Math.abs(data1 - data2) > threshold) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns 0, 1 or 2 for the dot that lies far from the other two, or -1 if none does;
     * filterPoint uses the result as an index into pendingPointList. Checks run in order and the
     * first match wins. With the default max_limit_dist of 50, near_dist is 25, longlong_dist 200
     * and very_longlong_dist 400.
     */
    public final int detectFlyPredict(Dot aa, Dot bb, Dot cc) {
        double dist_01 = calDist(aa, bb);
        double dist_02 = calDist(aa, cc);
        double dist_12 = calDist(bb, cc);

        double angle_01 = calAngle(aa, bb);
        double angle_02 = calAngle(aa, cc);
        double angle_12 = calAngle(bb, cc);
        angle_01 = adjustAngle(angle_01);
        angle_02 = adjustAngle(angle_02);
        angle_12 = adjustAngle(angle_12);
        Log.i("Te", "detect_fly_point [value] dist_01:" + dist_01 + ", dist_02:" + dist_02 + ", dist_12:" + dist_12);
        Log.i("Te", "detect_fly_point [value] angle_01:" + angle_01 + ", angle_02:" + angle_02 + ", angle_12:" + angle_12);

        double near_dist = max_limit_dist/2;
        double longlong_dist = max_limit_dist * 4;
        double very_longlong_dist = longlong_dist * 2;
        Log.i("TEST", "detect_fly_point [value] max_limit_dist:" + max_limit_dist + ", near_dist:" + near_dist
                + ", longlong_dist:" + longlong_dist + ", very_longlong_dist:" + very_longlong_dist);
        // Head outlier: a pen-down head far from both other dots while those two stay close, with
        // a turn of more than 40 degrees; for example, distances 60, 20 and 70 match against 50
        // and 25.
        if (aa.type == penDown
                && angleDiffersBy(angle_01, angle_12, fortyDegreeRadian)
                && ((dist_01 > max_limit_dist && dist_12 < near_dist && dist_02 > max_limit_dist)
                || (dist_01 > longlong_dist && dist_12 < max_limit_dist && dist_02 > longlong_dist))) {
            Log.i("TEST3", "1111111111");
            Log.i("TEST2", "detect_fly_point [0], (" + aa.ab_x + "," + aa.ab_y + "),(" + bb.ab_x + "," + bb.ab_y + "),(" + cc.ab_x + "," + cc.ab_y + ")");
            return 0;
        }
        else if (aa.type == penDown && dist_01 < 4 && dist_12 > 4 && dist_02 > 10
                || (aa.type == penDown && dist_12 > max_limit_dist && dist_02 > max_limit_dist)) {
            Log.i("TEST3", "22222222222");
            Log.i("TEST2", "detect_fly_point [0]111111, (" + aa.ab_x + "," + aa.ab_y + "),(" + bb.ab_x + "," + bb.ab_y + "),(" + cc.ab_x + "," + cc.ab_y + ")");
            Log.i("TEST2", "detect_fly_point [2]111122, (" + dist_01 + "),(" + dist_12 + "),(" + dist_02 + ")" + cc.Counter);
        }
        // Middle outlier. Because && binds tighter than ||, only the first alternative needs bb to
        // be a pen-move and a turn over 40 degrees; the other two match on distances alone, e.g.
        // 250, 250 and 30 with the defaults.
        if ((bb.type == penMove)
                && angleDiffersBy(angle_01, angle_12, fortyDegreeRadian)
                && (dist_01 > max_limit_dist && dist_12> max_limit_dist && dist_02 < near_dist)
                || (dist_01 > longlong_dist && dist_12 > longlong_dist && dist_02 < max_limit_dist)
                || (dist_01 > very_longlong_dist && dist_02 > very_longlong_dist && dist_12 < near_dist)) {
            Log.i("TEST3", "3333333333");
            Log.i("TEST2", "detect_fly_point [1], (" + aa.ab_x + "," + aa.ab_y + "),(" + bb.ab_x + "," + bb.ab_y + "),(" + cc.ab_x + "," + cc.ab_y + ")");
            return 1;
        } else if (cc.type == penMove && dist_02 > max_limit_dist && cacheStrokes.size() >= 3) {
            Log.i("TEST3", "5555555555");
            Log.i("TEST2", "detect_fly_point [2]111111, (" + aa.ab_x + "," + aa.ab_y + "),(" + bb.ab_x + "," + bb.ab_y + "),(" + cc.ab_x + "," + cc.ab_y + ")");
        }
        // Tail outlier: a pen-down head followed by a pen-move tail that lies beyond
        // max_limit_dist from both earlier dots.
        if (aa.type == penDown && cc.type == penMove && (dist_02 > max_limit_dist) && dist_12 > max_limit_dist) {
            Log.i("TEST3", "6666666666");
            Log.i("TEST2", " new ==========detect_fly_point [2]111111, (" + aa.ab_x + "," + aa.ab_y + "),(" + bb.ab_x + "," + bb.ab_y + "),(" + cc.ab_x + "," + cc.ab_y + ")");
            return 2;
        } else if (cc.type == penUp && (dist_01 < 4 && dist_12 > 4 && dist_02 > 10)) {
            Log.i("TEST3", "77777777777");
            Log.i("TEST2", "detect_fly_point [2]111111, (" + aa.ab_x + "," + aa.ab_y + "),(" + bb.ab_x + "," + bb.ab_y + "),(" + cc.ab_x + "," + cc.ab_y + ")");
            Log.i("TEST2", "detect_fly_point [2]111122, (" + dist_01 + "),(" + dist_12 + "),(" + dist_02 + ")" + cc.Counter);
        }
        // Same distance pattern as the first head check, applied to a head that is a pen-move
        // inside a stroke.
        if (aa.type == penMove
                && angleDiffersBy(angle_01, angle_12, fortyDegreeRadian)
                && (dist_01 > max_limit_dist && dist_12 < near_dist && dist_02 > max_limit_dist)) {
            Log.i("TEST3", "88888888888");
            Log.i("TEST2", "find three points all over is pen_move------(dist_01 = " +  dist_01 + ") " + "> 50, (dist_12 = " + dist_12 + ") >25, (dist_02 = " + dist_02 + ") > 50");
            return 0;
        }
        return -1;
    }

    /**
     * Takes one incoming dot and returns the dots now ready for output, which may be none; the
     * returned list and its dots are fresh copies.
     */
    public List<Dot> filterPoint(Dot point) {
        // 将用户的Point定义为absolute_pt

        absolutePoint(point);

        String str = "correct_point,max_limit_dist:" + max_limit_dist + ", ab_x:" + point.ab_x + ", ab_y:" + point.ab_y;
        Log.i("ocr", str);

        List<Dot> result = new ArrayList<>();
        if (point.type == penDown) {
            if (pendingPointList.size() > 0){
                // flush_list first points at the buffer itself, but it is replaced by a copy
                // before pendingPointList is cleared, so the returned dots survive the clear.
                List<Dot> flush_list = pendingPointList;
                if (flush_list.get(flush_list.size()-1).type != Dot.ActionType.PEN_UP) {
                    Log.i("TEST", "add pen_up" + "-------------");
                    // A pen-down arriving while dots are pending closes the open stroke: a copy of
                    // the last dot, marked PEN_UP, ends both the buffer and the newest cached
                    // stroke, the buffer is flushed, and the new dot starts a fresh stroke and
                    // buffer.
                    Dot p4 = copyPoint(flush_list.get(flush_list.size()-1));
                    p4.type = Dot.ActionType.PEN_UP;
                    Log.i("TEST", "增加一个PenUP，并且flush111---Counter = "+ p4.Counter+"----force = " + p4.force);
                    pendingPointList.add(p4);
                    List<Dot> p3 = cacheStrokes.get(cacheStrokes.size()-1);
                    p3.add(p4);
                    flush_list = copyList(pendingPointList);
                    pendingPointList.clear();
                    startCachedStroke(point);
                    Log.i("TEST", "增加一个PenUP，并且flush222------Counter = "+ point.Counter+"---force = " + point.force);
                    pendingPointList.add(point);
                    return flush_list;
                }
            }

            startCachedStroke(point);
        } else {
            // 不管什么笔画的点，只要是第一个，就需要增加笔画，以便后面追加笔画内的点
            if (cacheStrokes.isEmpty()) {
                Log.i("TEST", "cache_strokes.isEmpty()" + "-------------");
                List<Dot> lasts = new ArrayList<>();
                lasts.add(point);
                cacheStrokes.add(lasts);
                // 将当前的点加入到cache笔画组内
            } else {
                Log.i("TEST", "cache_strokes.!!!isEmpty()" + "-------------");
                List<Dot> lasts = cacheStrokes.get(cacheStrokes.size() - 1);
                lasts.add(point);
            }
        }
        Log.i("TEST", "normal add point---Counter = "+point.Counter+"----force = " + point.force);
        pendingPointList.add(point);
        // 就是需要删除 cacheStrokes 中的最后一个Stroke，并且删除一个 PEN_UP 点
        if (pendingPointList.size() == 1) {
            // A pen-up with nothing before it in the buffer is discarded, together with its entry
            // at the end of the newest cached stroke.
            Dot head_point = pendingPointList.get(0);
            if (head_point.type == penUp) {
                String str1 = String.format("detect_fly_point [rm 1], (head_point.Conuter = "+head_point.Counter + "----" + head_point.ab_x+","+head_point.ab_y+")");
                Log.i("TEST", str1);
                pendingPointList.clear();
                if (!cacheStrokes.isEmpty()) {
                    List<Dot> p3 = cacheStrokes.get(cacheStrokes.size()-1);
                    p3.remove(p3.size()-1);
                }
                return copyList(result);
            }
        }
        if (pendingPointList.size() == 2) {
            Dot head_point = pendingPointList.get(0);
            Dot tail_point = pendingPointList.get(1);
            if (head_point.type == penDown && tail_point.type == penUp) {
                double dist = calDist(head_point, tail_point);
                // A two-dot stroke whose down and up lie more than max_limit_dist apart (over 50
                // by default) is dropped whole, including its cached stroke.
                if (dist > max_limit_dist) {
                    pendingPointList.clear();
                    cacheStrokes.remove(cacheStrokes.size()-1);
                    String str2 = String.format("detect_fly_point [rm 2], (head_point.Conuter = "+head_point.Counter + "----" + head_point.ab_x+","+head_point.ab_y+"),(" + tail_point.ab_x + "," + tail_point.ab_y + ")");
                    Log.i("TEST", str2);
                    return copyList(result);
                }
            }
        }

        if (pendingPointList.size() == 3) {
            Dot head_point = pendingPointList.get(0);
            Dot mid_point = pendingPointList.get(1);
            Dot tail_point = pendingPointList.get(2);
            int index = detectFlyPredict(head_point, mid_point, tail_point);
            // A three-dot down, move, up stroke with any outlier is dropped entirely instead of
            // keeping two of its dots.
            if ((index != -1)
                    && head_point.type == penDown
                    && mid_point.type == penMove
                    && tail_point.type == penUp) {
                pendingPointList.clear();
                cacheStrokes.remove(cacheStrokes.size()-1);
                String str3 = String.format("detect_fly_point [rm 3], (head_point.Conuter = "+head_point.Counter + "----" + head_point.ab_x+","+head_point.ab_y+"),(" + mid_point.ab_x + "," + mid_point.ab_y + "),(" + tail_point.ab_x + "," + tail_point.ab_y + ")");
                Log.i("TEST", str3);
                return copyList(result);
            } else if (index != -1) {
                // 考虑点型是否正确
                // 1. 如果删除的是Down点，则置下一个点作为Down点
                // 2. 如果删除的是Up点，则置上一个点作为Up点
                if (pendingPointList.get(index).type == penDown && index < 3) {
                    // Only the head can be a pen-down, because a pen-down arriving behind pending
                    // dots flushes them first, so index + 1 stays in range; a pen-up can only be
                    // the newest dot, so index > 1 means the tail.
                    Log.i("TEST", "如果删除的是Down点，则置下一个点作为Down点---" + pendingPointList.get(index+1));
                    pendingPointList.get(index + 1).type = penDown;
                } else if (pendingPointList.get(index).type == penUp && index > 1){
                    Log.i("TEST", "如果删除的是Up点，则置上一个点作为Up点---" + pendingPointList.get(index-1));
                    pendingPointList.get(index-1).type = penUp;
                    pendingPointList.get(index-1).force = 0;
                }
                List<Dot> p3 = cacheStrokes.get(cacheStrokes.size()-1);
                // Removes the matching dot from the newest cached stroke, relying on its last
                // three entries being the three pending dots: index 0 removes position size-3,
                // index 1 removes size-2, index 2 the last.
                p3.remove(p3.size()-(3-index));
                // The buffer drops to two dots, so the next dot triggers a new three-dot check; if
                // the current dot is a pen-up, the flush below still runs.
                pendingPointList.remove(index);
            }
            else if (index == -1 && point.type != penUp) {
                // With no outlier, the oldest dot is released and two stay behind as context, so
                // output lags input by two dots until a pen-up flushes them.
                if (pendingPointList.size()>0){
                    result.add(pendingPointList.get(0));
                }
                Log.i("TEST", "无异常点且非强制刷新，则缓存最前点作为输出---" + result + "---result.size = " + result.size());
                pendingPointList.remove(0);
                return copyList(result);
            }
        }

        // A pen-up releases everything still pending, ending the stroke in the output.
        if (point.type == penUp) {
            result = copyList(pendingPointList);
            Log.i("TEST", "强制刷新缓存---" + result + "---result.size = " + result.size());
            pendingPointList.clear();

            return result;
        }
        // Nothing to release yet, for example while an open stroke holds fewer than three pending
        // dots.
        return copyList(result);
    }

    /**
     * Drops buffered dots and cached strokes without returning them; the counters, avg_dist and
     * max_limit_dist keep their values.
     */
    public void reset() {
        pendingPointList.clear();
        cacheStrokes.clear();
    }
}
