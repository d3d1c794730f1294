/*
 * Stands in for the terminal's print typesetting library libbw_printer_collecter.so that
 * com.tormerix.print.DataCollecter loads (print typesetting mode 1). It turns GB18030 text and
 * bitmaps into printer dot data: rows of 384 dots, 48 bytes a row, most significant bit leftmost.
 * Text is drawn with a built-in 5x7 dot font scaled to the font size (16, 24 or 32 dots high;
 * +10 = bold), the zoom (1x1, 1x2, 2x1, 2x2, 3x2, 4x3: width x height) and the alignment
 * (0 left, 1 centre, 2 right), wrapping at the paper width; a line feed starts a new line. Each
 * text line is followed by lineSpace blank rows, except in the NoFeed variant after the last
 * line. Double-byte (GB18030) characters have no glyphs here and print as a full-width box.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define LINE_BYTES 48
#define LINE_DOTS 384

/* ASCII 0x20..0x7E, five columns each, bit 0 = top row. */
static const unsigned char font5x7[95][5] = {
	{0x00, 0x00, 0x00, 0x00, 0x00}, {0x00, 0x00, 0x5F, 0x00, 0x00}, {0x00, 0x07, 0x00, 0x07, 0x00},
	{0x14, 0x7F, 0x14, 0x7F, 0x14}, {0x24, 0x2A, 0x7F, 0x2A, 0x12}, {0x23, 0x13, 0x08, 0x64, 0x62},
	{0x36, 0x49, 0x55, 0x22, 0x50}, {0x00, 0x05, 0x03, 0x00, 0x00}, {0x00, 0x1C, 0x22, 0x41, 0x00},
	{0x00, 0x41, 0x22, 0x1C, 0x00}, {0x08, 0x2A, 0x1C, 0x2A, 0x08}, {0x08, 0x08, 0x3E, 0x08, 0x08},
	{0x00, 0x50, 0x30, 0x00, 0x00}, {0x08, 0x08, 0x08, 0x08, 0x08}, {0x00, 0x60, 0x60, 0x00, 0x00},
	{0x20, 0x10, 0x08, 0x04, 0x02}, {0x3E, 0x51, 0x49, 0x45, 0x3E}, {0x00, 0x42, 0x7F, 0x40, 0x00},
	{0x42, 0x61, 0x51, 0x49, 0x46}, {0x21, 0x41, 0x45, 0x4B, 0x31}, {0x18, 0x14, 0x12, 0x7F, 0x10},
	{0x27, 0x45, 0x45, 0x45, 0x39}, {0x3C, 0x4A, 0x49, 0x49, 0x30}, {0x01, 0x71, 0x09, 0x05, 0x03},
	{0x36, 0x49, 0x49, 0x49, 0x36}, {0x06, 0x49, 0x49, 0x29, 0x1E}, {0x00, 0x36, 0x36, 0x00, 0x00},
	{0x00, 0x56, 0x36, 0x00, 0x00}, {0x08, 0x14, 0x22, 0x41, 0x00}, {0x14, 0x14, 0x14, 0x14, 0x14},
	{0x00, 0x41, 0x22, 0x14, 0x08}, {0x02, 0x01, 0x51, 0x09, 0x06}, {0x32, 0x49, 0x79, 0x41, 0x3E},
	{0x7E, 0x11, 0x11, 0x11, 0x7E}, {0x7F, 0x49, 0x49, 0x49, 0x36}, {0x3E, 0x41, 0x41, 0x41, 0x22},
	{0x7F, 0x41, 0x41, 0x22, 0x1C}, {0x7F, 0x49, 0x49, 0x49, 0x41}, {0x7F, 0x09, 0x09, 0x09, 0x01},
	{0x3E, 0x41, 0x49, 0x49, 0x7A}, {0x7F, 0x08, 0x08, 0x08, 0x7F}, {0x00, 0x41, 0x7F, 0x41, 0x00},
	{0x20, 0x40, 0x41, 0x3F, 0x01}, {0x7F, 0x08, 0x14, 0x22, 0x41}, {0x7F, 0x40, 0x40, 0x40, 0x40},
	{0x7F, 0x02, 0x0C, 0x02, 0x7F}, {0x7F, 0x04, 0x08, 0x10, 0x7F}, {0x3E, 0x41, 0x41, 0x41, 0x3E},
	{0x7F, 0x09, 0x09, 0x09, 0x06}, {0x3E, 0x41, 0x51, 0x21, 0x5E}, {0x7F, 0x09, 0x19, 0x29, 0x46},
	{0x46, 0x49, 0x49, 0x49, 0x31}, {0x01, 0x01, 0x7F, 0x01, 0x01}, {0x3F, 0x40, 0x40, 0x40, 0x3F},
	{0x1F, 0x20, 0x40, 0x20, 0x1F}, {0x3F, 0x40, 0x38, 0x40, 0x3F}, {0x63, 0x14, 0x08, 0x14, 0x63},
	{0x07, 0x08, 0x70, 0x08, 0x07}, {0x61, 0x51, 0x49, 0x45, 0x43}, {0x00, 0x7F, 0x41, 0x41, 0x00},
	{0x02, 0x04, 0x08, 0x10, 0x20}, {0x00, 0x41, 0x41, 0x7F, 0x00}, {0x04, 0x02, 0x01, 0x02, 0x04},
	{0x40, 0x40, 0x40, 0x40, 0x40}, {0x00, 0x01, 0x02, 0x04, 0x00}, {0x20, 0x54, 0x54, 0x54, 0x78},
	{0x7F, 0x48, 0x44, 0x44, 0x38}, {0x38, 0x44, 0x44, 0x44, 0x20}, {0x38, 0x44, 0x44, 0x48, 0x7F},
	{0x38, 0x54, 0x54, 0x54, 0x18}, {0x08, 0x7E, 0x09, 0x01, 0x02}, {0x0C, 0x52, 0x52, 0x52, 0x3E},
	{0x7F, 0x08, 0x04, 0x04, 0x78}, {0x00, 0x44, 0x7D, 0x40, 0x00}, {0x20, 0x40, 0x44, 0x3D, 0x00},
	{0x7F, 0x10, 0x28, 0x44, 0x00}, {0x00, 0x41, 0x7F, 0x40, 0x00}, {0x7C, 0x04, 0x18, 0x04, 0x78},
	{0x7C, 0x08, 0x04, 0x04, 0x78}, {0x38, 0x44, 0x44, 0x44, 0x38}, {0x7C, 0x14, 0x14, 0x14, 0x08},
	{0x08, 0x14, 0x14, 0x18, 0x7C}, {0x7C, 0x08, 0x04, 0x04, 0x08}, {0x48, 0x54, 0x54, 0x54, 0x20},
	{0x04, 0x3F, 0x44, 0x40, 0x20}, {0x3C, 0x40, 0x40, 0x20, 0x7C}, {0x1C, 0x20, 0x40, 0x20, 0x1C},
	{0x3C, 0x40, 0x30, 0x40, 0x3C}, {0x44, 0x28, 0x10, 0x28, 0x44}, {0x0C, 0x50, 0x50, 0x50, 0x3C},
	{0x44, 0x64, 0x54, 0x4C, 0x44}, {0x00, 0x08, 0x36, 0x41, 0x00}, {0x00, 0x00, 0x7F, 0x00, 0x00},
	{0x00, 0x41, 0x36, 0x08, 0x00}, {0x08, 0x04, 0x08, 0x10, 0x08},
};

/* One glyph to draw: an ASCII character, or a double-byte character (box). */
struct glyph {
	int ch;
	int wide;
};

struct page {
	unsigned char *rows;
	int count;
	int cap;
};

static int page_grow(struct page *p, int rows)
{
	if (p->count + rows > p->cap) {
		int cap = (p->count + rows) * 2 + 16;
		unsigned char *n = realloc(p->rows, (size_t) cap * LINE_BYTES);
		if (n == NULL) {
			return -1;
		}
		p->rows = n;
		p->cap = cap;
	}
	memset(p->rows + (size_t) p->count * LINE_BYTES, 0, (size_t) rows * LINE_BYTES);
	p->count += rows;
	return 0;
}

static void dot(struct page *p, int row, int x)
{
	if (x >= 0 && x < LINE_DOTS) {
		p->rows[(size_t) row * LINE_BYTES + x / 8] |= (unsigned char) (0x80 >> (x % 8));
	}
}

/* Draws one glyph with its top-left corner at (row, x) in a cell of cw x ch dots. */
static void draw(struct page *p, int row, int x, const struct glyph *g, int cw, int chh, int bold)
{
	if (g->wide) {
		int m = chh / 8;
		for (int i = m; i < cw - m; i++) {
			for (int b = 0; b <= bold; b++) {
				dot(p, row + m, x + i);
				dot(p, row + chh - m - 1, x + i);
			}
		}
		for (int j = m; j < chh - m; j++) {
			for (int b = 0; b <= bold; b++) {
				dot(p, row + j, x + m + b);
				dot(p, row + j, x + cw - m - 1 - b);
			}
		}
		return;
	}
	if (g->ch < 0x20 || g->ch > 0x7E) {
		return;
	}
	const unsigned char *cols = font5x7[g->ch - 0x20];
	/* the 5x7 glyph takes 5/6 of the cell width and 7/8 of its height */
	int sx = cw / 6 > 0 ? cw / 6 : 1;
	int sy = chh / 8 > 0 ? chh / 8 : 1;
	for (int c = 0; c < 5; c++) {
		for (int r = 0; r < 7; r++) {
			if (!(cols[c] & (1 << r))) {
				continue;
			}
			for (int yy = 0; yy < sy; yy++) {
				for (int xx = 0; xx < sx + bold; xx++) {
					dot(p, row + r * sy + yy, x + c * sx + xx);
				}
			}
		}
	}
}

/* Splits GB18030 bytes into glyphs; line feeds become ch '\n'. Returns the glyph count. */
static int glyphs_of(const unsigned char *s, int len, struct glyph *out)
{
	int n = 0;
	for (int i = 0; i < len;) {
		unsigned char b = s[i];
		if (b < 0x80) {
			out[n].ch = b;
			out[n].wide = 0;
			n++;
			i++;
		} else if (i + 3 < len && s[i + 1] >= 0x30 && s[i + 1] <= 0x39) {
			out[n].ch = 0;
			out[n].wide = 1;
			n++;
			i += 4;
		} else {
			out[n].ch = 0;
			out[n].wide = 1;
			n++;
			i += 2;
		}
	}
	return n;
}

static jbyteArray typeset(JNIEnv *env, int font, jbyteArray data, int len, int lineSpace, int align, int zoom, int feed)
{
	static const int zw[] = {1, 1, 2, 2, 3, 4}, zh[] = {1, 2, 1, 2, 2, 3};
	int bold = font >= 10;
	int size = font % 10;
	int height = size == 2 ? 32 : size == 1 ? 24 : 16;
	if (zoom < 0 || zoom > 5) {
		zoom = 0;
	}
	int cellh = height * zh[zoom];
	int narrow = height / 2 * zw[zoom];
	int wide = height * zw[zoom];
	if (wide > LINE_DOTS) {
		wide = LINE_DOTS;
		narrow = LINE_DOTS / 2;
	}
	if (lineSpace < 0) {
		lineSpace = 0;
	}
	int n = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
	if (len < 0 || len > n) {
		len = n;
	}
	unsigned char *text = malloc(len + 1);
	struct glyph *gs = malloc(sizeof(struct glyph) * (len + 1));
	struct page page = {NULL, 0, 0};
	if (text == NULL || gs == NULL) {
		free(text);
		free(gs);
		return NULL;
	}
	if (len > 0) {
		(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) text);
	}
	int count = glyphs_of(text, len, gs);
	int i = 0;
	do {
		/* one printed line: as many glyphs as fit the paper width */
		int width = 0, end = i;
		while (end < count && gs[end].ch != '\n') {
			int w = gs[end].wide ? wide : narrow;
			if (width + w > LINE_DOTS) {
				break;
			}
			width += w;
			end++;
		}
		int x = align == 1 ? (LINE_DOTS - width) / 2 : align == 2 ? LINE_DOTS - width : 0;
		int top = page.count;
		if (page_grow(&page, cellh) != 0) {
			break;
		}
		for (int k = i; k < end; k++) {
			int w = gs[k].wide ? wide : narrow;
			draw(&page, top, x, &gs[k], w, cellh, bold);
			x += w;
		}
		i = end < count && gs[end].ch == '\n' ? end + 1 : end;
		if (feed || i < count) {
			page_grow(&page, lineSpace);
		}
	} while (i < count);
	jbyteArray out = (*env)->NewByteArray(env, page.count * LINE_BYTES);
	if (out != NULL && page.count > 0) {
		(*env)->SetByteArrayRegion(env, out, 0, page.count * LINE_BYTES, (jbyte *) page.rows);
	}
	free(page.rows);
	free(text);
	free(gs);
	return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_tormerix_print_DataCollecter_GetPrintData(JNIEnv *env, jclass cls,
		jint printType, jbyteArray data, jint len, jint lineSpace, jint format, jint beishu)
{
	(void) cls;
	(void) beishu;
	return typeset(env, printType, data, len, lineSpace, format, 0, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_tormerix_print_DataCollecter_GetPrintDataByFontType(JNIEnv *env, jclass cls,
		jint fontType, jbyteArray data, jint len, jint lineSpace, jint format, jint zoom, jint beishu)
{
	(void) cls;
	(void) beishu;
	return typeset(env, fontType, data, len, lineSpace, format, zoom, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_tormerix_print_DataCollecter_GetPrintDataByFontTypeNoFeed(JNIEnv *env, jclass cls,
		jint fontType, jbyteArray data, jint len, jint lineSpace, jint format, jint zoom, jint beishu)
{
	(void) cls;
	(void) beishu;
	return typeset(env, fontType, data, len, lineSpace, format, zoom, 0);
}

/*
 * A bitmap (android.graphics.Bitmap, read through its getWidth/getHeight/getPixel) as dot rows:
 * a pixel is a dot when its weighted brightness is 95 or less; lineSpace blank rows follow.
 */
JNIEXPORT jbyteArray JNICALL Java_com_tormerix_print_DataCollecter_GetBitmapPrintData(JNIEnv *env, jclass cls,
		jobject bitmap, jint lineSpace, jint format)
{
	(void) cls;
	if (bitmap == NULL) {
		return NULL;
	}
	jclass bc = (*env)->GetObjectClass(env, bitmap);
	jmethodID gw = (*env)->GetMethodID(env, bc, "getWidth", "()I");
	jmethodID gh = (*env)->GetMethodID(env, bc, "getHeight", "()I");
	jmethodID gp = (*env)->GetMethodID(env, bc, "getPixel", "(II)I");
	if (gw == NULL || gh == NULL || gp == NULL) {
		return NULL;
	}
	int w = (*env)->CallIntMethod(env, bitmap, gw);
	int h = (*env)->CallIntMethod(env, bitmap, gh);
	if ((*env)->ExceptionCheck(env)) {
		return NULL;
	}
	if (lineSpace < 0) {
		lineSpace = 0;
	}
	int drawn = w > LINE_DOTS ? LINE_DOTS : w;
	int x0 = format == 1 ? (LINE_DOTS - drawn) / 2 : format == 2 ? LINE_DOTS - drawn : 0;
	struct page page = {NULL, 0, 0};
	if (page_grow(&page, h + lineSpace) != 0) {
		return NULL;
	}
	for (int y = 0; y < h; y++) {
		for (int x = 0; x < drawn; x++) {
			int c = (*env)->CallIntMethod(env, bitmap, gp, x, y);
			if ((*env)->ExceptionCheck(env)) {
				free(page.rows);
				return NULL;
			}
			int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
			if ((r * 300 + g * 59 + b * 11) / 100 <= 95) {
				dot(&page, y, x0 + x);
			}
		}
	}
	jbyteArray out = (*env)->NewByteArray(env, page.count * LINE_BYTES);
	if (out != NULL && page.count > 0) {
		(*env)->SetByteArrayRegion(env, out, 0, page.count * LINE_BYTES, (jbyte *) page.rows);
	}
	free(page.rows);
	return out;
}
