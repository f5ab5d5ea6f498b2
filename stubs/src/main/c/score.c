/*
 * Stand-in for the native AI scoring library "score" that ry.write.score.WordScoreLibrary loads
 * with JNA (Native.load("score", ...)). It exports the one function the app calls:
 *
 *   const char *character_compare(const char *standardFileName, const char *testFileName,
 *                                 const char *characterTableFileName,
 *                                 const char *strokeTableFileName, const char *modelFileName,
 *                                 int type, int is_wrong);
 *
 * and answers, as WordScore parses it, a RecognitionResultBean in JSON. Both stroke files hold one
 * stroke per line in the app's StrokeData JSON (dots in "list", the writing cell in
 * startX/startY/endX/endY). Every stroke is placed in its own cell as 0..1 coordinates, resampled
 * along its length, and compared with the model stroke of the same index: the closer the written
 * dots lie to the model's, the higher the score. Stroke count, order (each written stroke against
 * the model stroke it lies closest to), lengths, the placing of the strokes, the centre of gravity,
 * the size and the shape of the whole character give the part scores. The character table
 * ("<char>\t<stroke ids>") and the stroke table ("<id>\t<name>\t...") name the model's strokes in
 * the texts. The model file is not read. is_wrong (the written character was not recognised)
 * gives score -100.
 */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SAMPLES 16
#define MAX_STROKES 64

typedef struct {
    int count;
    double *x;
    double *y;
    double px[SAMPLES];
    double py[SAMPLES];
    double length;
    double cx, cy;
} Stroke;

typedef struct {
    int count;
    Stroke strokes[MAX_STROKES];
    double minX, minY, maxX, maxY;
    double cx, cy;
} Character;

static char *read_file(const char *name) {
    FILE *file = name ? fopen(name, "rb") : NULL;
    if (!file) return NULL;
    fseek(file, 0, SEEK_END);
    long size = ftell(file);
    fseek(file, 0, SEEK_SET);
    char *text = malloc(size + 1);
    size_t got = fread(text, 1, size, file);
    text[got] = 0;
    fclose(file);
    return text;
}

/* The number after "key": in [from, to), or fallback when the key is absent. */
static double number_after(const char *from, const char *to, const char *key, double fallback) {
    const char *at = strstr(from, key);
    if (!at || at >= to) return fallback;
    return strtod(at + strlen(key), NULL);
}

static void parse_stroke(const char *line, const char *end, Stroke *stroke) {
    memset(stroke, 0, sizeof(*stroke));
    const char *list = strstr(line, "\"list\"");
    if (!list || list >= end || !(list = strchr(list, '[')) || list >= end) return;
    const char *close = strchr(list, ']');
    if (!close || close > end) close = end;
    int capacity = 64;
    stroke->x = malloc(capacity * sizeof(double));
    stroke->y = malloc(capacity * sizeof(double));
    for (const char *dot = strchr(list, '{'); dot && dot < close; dot = strchr(dot + 1, '{')) {
        const char *dotEnd = strchr(dot, '}');
        if (!dotEnd) break;
        if (stroke->count == capacity) {
            capacity *= 2;
            stroke->x = realloc(stroke->x, capacity * sizeof(double));
            stroke->y = realloc(stroke->y, capacity * sizeof(double));
        }
        stroke->x[stroke->count] = number_after(dot, dotEnd, "\"x\":", 0);
        stroke->y[stroke->count] = number_after(dot, dotEnd, "\"y\":", 0);
        stroke->count++;
    }
    /* Cell coordinates: the stroke's startX/startY..endX/endY box becomes 0..1. */
    double left = number_after(line, end, "\"startX\":", 0), top = number_after(line, end, "\"startY\":", 0);
    double right = number_after(line, end, "\"endX\":", 0), bottom = number_after(line, end, "\"endY\":", 0);
    double width = right - left, height = bottom - top;
    for (int i = 0; i < stroke->count; i++) {
        stroke->x[i] = width > 0 ? (stroke->x[i] - left) / width : stroke->x[i];
        stroke->y[i] = height > 0 ? (stroke->y[i] - top) / height : stroke->y[i];
    }
}

/* Resamples the stroke to SAMPLES points evenly spaced along it, and measures its length. */
static void resample(Stroke *stroke) {
    double total = 0;
    for (int i = 1; i < stroke->count; i++) total += hypot(stroke->x[i] - stroke->x[i - 1], stroke->y[i] - stroke->y[i - 1]);
    stroke->length = total;
    int segment = 1;
    double walked = 0;
    for (int k = 0; k < SAMPLES; k++) {
        double target = total * k / (SAMPLES - 1);
        while (segment < stroke->count - 1
               && walked + hypot(stroke->x[segment] - stroke->x[segment - 1], stroke->y[segment] - stroke->y[segment - 1]) < target) {
            walked += hypot(stroke->x[segment] - stroke->x[segment - 1], stroke->y[segment] - stroke->y[segment - 1]);
            segment++;
        }
        if (stroke->count == 1) {
            stroke->px[k] = stroke->x[0];
            stroke->py[k] = stroke->y[0];
            continue;
        }
        double piece = hypot(stroke->x[segment] - stroke->x[segment - 1], stroke->y[segment] - stroke->y[segment - 1]);
        double t = piece > 0 ? (target - walked) / piece : 0;
        if (t < 0) t = 0;
        if (t > 1) t = 1;
        stroke->px[k] = stroke->x[segment - 1] + t * (stroke->x[segment] - stroke->x[segment - 1]);
        stroke->py[k] = stroke->y[segment - 1] + t * (stroke->y[segment] - stroke->y[segment - 1]);
    }
    stroke->cx = stroke->cy = 0;
    for (int k = 0; k < SAMPLES; k++) {
        stroke->cx += stroke->px[k] / SAMPLES;
        stroke->cy += stroke->py[k] / SAMPLES;
    }
}

/* Reads a stroke file; strokes without dots are skipped. Returns the number of strokes kept. */
static int read_character(const char *name, Character *character) {
    memset(character, 0, sizeof(*character));
    char *text = read_file(name);
    if (!text) return 0;
    for (char *line = text; *line && character->count < MAX_STROKES;) {
        char *end = strchr(line, '\n');
        if (!end) end = line + strlen(line);
        Stroke *stroke = &character->strokes[character->count];
        parse_stroke(line, end, stroke);
        if (stroke->count > 0) {
            resample(stroke);
            character->count++;
        } else {
            free(stroke->x);
            free(stroke->y);
        }
        line = *end ? end + 1 : end;
    }
    free(text);
    character->minX = character->minY = 1e9;
    character->maxX = character->maxY = -1e9;
    for (int s = 0; s < character->count; s++) {
        Stroke *stroke = &character->strokes[s];
        for (int i = 0; i < stroke->count; i++) {
            if (stroke->x[i] < character->minX) character->minX = stroke->x[i];
            if (stroke->x[i] > character->maxX) character->maxX = stroke->x[i];
            if (stroke->y[i] < character->minY) character->minY = stroke->y[i];
            if (stroke->y[i] > character->maxY) character->maxY = stroke->y[i];
        }
        character->cx += stroke->cx / character->count;
        character->cy += stroke->cy / character->count;
    }
    return character->count;
}

static void free_character(Character *character) {
    for (int s = 0; s < character->count; s++) {
        free(character->strokes[s].x);
        free(character->strokes[s].y);
    }
}

/* Mean distance between the resampled points of two strokes (either direction of writing counts
 * against the order of the dots, so a reversed stroke lies far). */
static double distance(const Stroke *a, const Stroke *b) {
    double sum = 0;
    for (int k = 0; k < SAMPLES; k++) sum += hypot(a->px[k] - b->px[k], a->py[k] - b->py[k]);
    return sum / SAMPLES;
}

static int clamp_score(double value) {
    if (value < 0) return 0;
    if (value > 100) return 100;
    return (int) lround(value);
}

/* The stroke names of a character from the two tables, e.g. "heng, shu" for 十. */
static void stroke_names(const char *character, const char *characterTable, const char *strokeTable,
                         char *out, size_t size) {
    out[0] = 0;
    char *words = read_file(characterTable);
    char *strokes = read_file(strokeTable);
    size_t nameLength = strlen(character);
    for (char *line = words; line && *line;) {
        char *end = strchr(line, '\n');
        if (!end) end = line + strlen(line);
        if (nameLength > 0 && strncmp(line, character, nameLength) == 0 && line[nameLength] == '\t') {
            const char *id = line + nameLength + 1;
            while (id < end) {
                int value = atoi(id);
                for (char *row = strokes; row && *row;) {
                    char *rowEnd = strchr(row, '\n');
                    if (!rowEnd) rowEnd = row + strlen(row);
                    char *tab = strchr(row, '\t');
                    if (tab && tab < rowEnd && atoi(row) == value) {
                        char *nameEnd = strchr(tab + 1, '\t');
                        if (!nameEnd || nameEnd > rowEnd) nameEnd = rowEnd;
                        size_t used = strlen(out);
                        snprintf(out + used, size - used, "%s%.*s", used ? ", " : "", (int) (nameEnd - tab - 1), tab + 1);
                        break;
                    }
                    row = *rowEnd ? rowEnd + 1 : rowEnd;
                }
                const char *comma = strchr(id, ',');
                if (!comma || comma > end) break;
                id = comma + 1;
            }
            break;
        }
        line = *end ? end + 1 : end;
    }
    free(words);
    free(strokes);
}

/* The character named by the standard file, "十" for ".../standard/十.txt". */
static void character_name(const char *standardFileName, char *out, size_t size) {
    const char *slash = strrchr(standardFileName, '/');
    const char *start = slash ? slash + 1 : standardFileName;
    const char *dot = strchr(start, '.');
    size_t length = dot ? (size_t) (dot - start) : strlen(start);
    if (length >= size) length = size - 1;
    memcpy(out, start, length);
    out[length] = 0;
}

static __thread char result[4096];

static const char *failure(int error) {
    snprintf(result, sizeof(result),
             "{\"status\":false,\"score\":0,\"strokeCount\":\"\",\"strokeOrder\":\"\",\"spacingStructure\":\"\","
             "\"strokeLength\":\"\",\"strokeCountScore\":0,\"strokeOrderScore\":0,\"spacingStructureScore\":0,"
             "\"strokeLengthScore\":0,\"strokeCountDiff\":0,\"centerOfGravityType\":0,\"centerOfGravityScore\":100,"
             "\"fountType\":0,\"fountScore\":100,\"fontSize\":0,\"fontSizeScore\":100,\"error\":%d}", error);
    return result;
}

const char *character_compare(const char *standardFileName, const char *testFileName,
                              const char *characterTableFileName, const char *strokeTableFileName,
                              const char *modelFileName, int type, int is_wrong) {
    (void) modelFileName;
    (void) type;
    Character model, written;
    if (read_character(standardFileName, &model) == 0) {
        free_character(&model);
        return failure(2);
    }
    if (read_character(testFileName, &written) == 0) {
        free_character(&model);
        free_character(&written);
        return failure(3);
    }
    char name[256], names[1024];
    character_name(standardFileName, name, sizeof(name));
    stroke_names(name, characterTableFileName, strokeTableFileName, names, sizeof(names));

    int pairs = written.count < model.count ? written.count : model.count;
    int countDiff = written.count - model.count;

    /* Shape: how far each written stroke lies from the model stroke of the same index; a
     * distance of 0.35 of the cell or more scores nothing. */
    double shapeSum = 0;
    int inOrder = 0;
    double lengthSum = 0, placeSum = 0;
    for (int i = 0; i < pairs; i++) {
        double same = distance(&written.strokes[i], &model.strokes[i]);
        shapeSum += 100 * (1 - same / 0.35);
        int closest = i;
        for (int j = 0; j < model.count; j++) {
            if (distance(&written.strokes[i], &model.strokes[j]) < distance(&written.strokes[i], &model.strokes[closest])) closest = j;
        }
        if (closest == i) inOrder++;
        double modelLength = model.strokes[i].length > 0.01 ? model.strokes[i].length : 0.01;
        lengthSum += 100 * (1 - fabs(written.strokes[i].length - modelLength) / modelLength);
        /* Placing: each stroke's centre against the character's centre, as in the model. */
        double dx = (written.strokes[i].cx - written.cx) - (model.strokes[i].cx - model.cx);
        double dy = (written.strokes[i].cy - written.cy) - (model.strokes[i].cy - model.cy);
        placeSum += 100 * (1 - hypot(dx, dy) / 0.3);
    }
    int shapeScore = clamp_score(pairs ? shapeSum / pairs : 0);
    int strokeCountScore = clamp_score(100 - 100.0 * abs(countDiff) / model.count);
    int strokeOrderScore = clamp_score(pairs ? 100.0 * inOrder / pairs : 0);
    int strokeLengthScore = clamp_score(pairs ? lengthSum / pairs : 0);
    int spacingStructureScore = clamp_score(pairs ? placeSum / pairs : 0);

    /* Centre of gravity: 1 up, 2 down, 3 left, 4 right, 5 upper left, 6 upper right, 7 lower
     * left, 8 lower right, 0 when within 0.08 of the model's. */
    double gx = written.cx - model.cx, gy = written.cy - model.cy;
    double offset = hypot(gx, gy);
    int gravityType = 0;
    if (offset > 0.08) {
        int horizontal = fabs(gx) > 0.08 ? (gx < 0 ? -1 : 1) : 0;
        int vertical = fabs(gy) > 0.08 ? (gy < 0 ? -1 : 1) : 0;
        if (vertical < 0) gravityType = horizontal < 0 ? 5 : horizontal > 0 ? 6 : 1;
        else if (vertical > 0) gravityType = horizontal < 0 ? 7 : horizontal > 0 ? 8 : 2;
        else gravityType = horizontal < 0 ? 3 : 4;
    }
    int gravityScore = clamp_score(100 * (1 - offset / 0.4));

    /* Size (1 too big, 2 too small) and shape of the whole character (1 too wide, 2 too tall). */
    double writtenWidth = written.maxX - written.minX, writtenHeight = written.maxY - written.minY;
    double modelWidth = model.maxX - model.minX, modelHeight = model.maxY - model.minY;
    double writtenSize = writtenWidth > writtenHeight ? writtenWidth : writtenHeight;
    double modelSize = modelWidth > modelHeight ? modelWidth : modelHeight;
    double sizeRatio = modelSize > 0.01 ? writtenSize / modelSize : 1;
    int fontSize = sizeRatio > 1.3 ? 1 : sizeRatio < 0.7 ? 2 : 0;
    int fontSizeScore = clamp_score(100 * (1 - fabs(1 - sizeRatio)));
    double writtenAspect = (writtenWidth + 0.05) / (writtenHeight + 0.05);
    double modelAspect = (modelWidth + 0.05) / (modelHeight + 0.05);
    double aspectRatio = writtenAspect / modelAspect;
    int fountType = aspectRatio > 1.5 ? 1 : aspectRatio < 0.67 ? 2 : 0;
    int fountScore = clamp_score(100 * (1 - fabs(log(aspectRatio))));

    int score;
    if (is_wrong) {
        score = -100;
    } else {
        score = clamp_score(0.4 * shapeScore + 0.15 * strokeOrderScore + 0.15 * spacingStructureScore
                            + 0.1 * strokeLengthScore + 0.1 * gravityScore + 0.1 * fontSizeScore);
        if (countDiff != 0) score = clamp_score(score * strokeCountScore / 100.0);
    }

    char countText[256], orderText[1200], spacingText[128], lengthText[128];
    snprintf(countText, sizeof(countText), "%d of %d strokes", written.count, model.count);
    if (strokeOrderScore == 100) snprintf(orderText, sizeof(orderText), "In order%s%s", names[0] ? ": " : "", names);
    else snprintf(orderText, sizeof(orderText), "%d of %d strokes in order%s%s", inOrder, pairs, names[0] ? "; model: " : "", names);
    snprintf(spacingText, sizeof(spacingText), spacingStructureScore >= 94 ? "Well placed" : spacingStructureScore >= 80 ? "Slightly off" : "Poorly placed");
    snprintf(lengthText, sizeof(lengthText), strokeLengthScore >= 94 ? "Good lengths" : "Lengths differ from the model");

    snprintf(result, sizeof(result),
             "{\"status\":true,\"score\":%d,\"strokeCount\":\"%s\",\"strokeOrder\":\"%s\",\"spacingStructure\":\"%s\","
             "\"strokeLength\":\"%s\",\"strokeCountScore\":%d,\"strokeOrderScore\":%d,\"spacingStructureScore\":%d,"
             "\"strokeLengthScore\":%d,\"strokeCountDiff\":%d,\"centerOfGravityType\":%d,\"centerOfGravityScore\":%d,"
             "\"fountType\":%d,\"fountScore\":%d,\"fontSize\":%d,\"fontSizeScore\":%d,\"error\":%d}",
             score, countText, orderText, spacingText, lengthText, strokeCountScore, strokeOrderScore,
             spacingStructureScore, strokeLengthScore, countDiff, gravityType, gravityScore, fountType, fountScore,
             fontSize, fontSizeScore, is_wrong ? 1 : 0);
    free_character(&model);
    free_character(&written);
    return result;
}
