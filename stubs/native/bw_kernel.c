/*
 * Stands in for the terminal's contactless payment kernel, the native library
 * libBW_POS_Kernel_v1.0.so that com.bw.jni.BwKernel loads (and that Property probes to turn the
 * app's own contactless kernel on). It keeps the parameter sets the app loads into it (terminal
 * configuration and information, scheme sets, AIDs, CAPKs, exception file, revocation list) and
 * runs one contactless transaction per StartKernelFun call, driving the Java side through its
 * up-call BwKernel.CallbackProcessEntryPoint(len, asciiHexTlv, command):
 *   E3 kernel type (DF0F), E2 APDU exchange with the card in the field (DF01 -> DF06/DF07/DF05),
 *   D1 unpredictable number (DF03 -> plain hex), D8 online PIN (DF09 -> DF0A),
 *   D6 online authorisation request (RuPay: 9F72 + card data -> DF0B/DF0C/DF0E),
 *   D7 second tap (-> DF08), D4 transaction report (9F72 outcome, 9F73 UI request, 9F71 data).
 * The transaction is PPSE selection, application selection, GET PROCESSING OPTIONS with the PDOL,
 * READ RECORD over the AFL and GENERATE AC with CDOL1; the terminal asks for an ARQC when forced
 * online or above the AID's contactless floor limit, the card's cryptogram type decides the
 * outcome, and the report carries every tag the card returned plus the terminal's own data.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define KERNEL_VERSION "BW_POS_Kernel stand-in 1.0"

#define CMD_REPORT 0xD4
#define CMD_UN 0xD1
#define CMD_ONLINE 0xD6
#define CMD_SECOND_TAP 0xD7
#define CMD_ONLINE_PIN 0xD8
#define CMD_APDU 0xE2
#define CMD_KERNEL_TYPE 0xE3

#define MAX_PARAM 32768
#define MAX_ITEMS 128
#define MAX_VALUE 512

/* ---------------------------------------------------------------- parameter store */

struct blob {
	unsigned char *data;
	int len;
};

enum {
	P_ENTRY, P_CONFIG, P_TERMINAL, P_QVSDC, P_QPBOC, P_AMEX, P_MASTRT, P_DISCOVER, P_MIR, P_RUPAY,
	P_AIDS, P_EXCEPTION, P_REVOCATION, P_COUNT
};

static struct blob params[P_COUNT];
static int capk_count;
static pthread_mutex_t param_lock = PTHREAD_MUTEX_INITIALIZER;

static void blob_set(struct blob *b, const unsigned char *data, int len, int append)
{
	int keep = append ? b->len : 0;
	if (len < 0) {
		len = 0;
	}
	if (keep + len > MAX_PARAM) {
		len = MAX_PARAM - keep;
	}
	unsigned char *n = realloc(b->data, keep + len + 1);
	if (n == NULL) {
		return;
	}
	if (len > 0) {
		memcpy(n + keep, data, len);
	}
	b->data = n;
	b->len = keep + len;
}

/* Copies the Java array (at most len bytes of it) into the parameter slot. */
static jint keep_param(JNIEnv *env, int slot, jint len, jbyteArray data, int append)
{
	if (data == NULL) {
		return -1;
	}
	jsize n = (*env)->GetArrayLength(env, data);
	if (len < 0 || len > n) {
		len = n;
	}
	jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
	if (p == NULL) {
		return -1;
	}
	pthread_mutex_lock(&param_lock);
	blob_set(&params[slot], (unsigned char *) p, len, append);
	pthread_mutex_unlock(&param_lock);
	(*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
	return 0;
}

/* ---------------------------------------------------------------- BER-TLV */

/* Reads one TLV header at p (end exclusive). Returns the offset of the value, or -1. */
static int tlv_head(const unsigned char *p, int off, int end, unsigned int *tag, int *len, int *constructed)
{
	if (off >= end) {
		return -1;
	}
	unsigned int t = p[off];
	*constructed = (p[off] & 0x20) != 0;
	off++;
	if ((t & 0x1F) == 0x1F) {
		do {
			if (off >= end) {
				return -1;
			}
			t = (t << 8) | p[off];
		} while (p[off++] & 0x80);
	}
	if (off >= end) {
		return -1;
	}
	int l = p[off++];
	if (l > 0x80) {
		int n = l & 0x7F;
		if (n > 3 || off + n > end) {
			return -1;
		}
		l = 0;
		while (n-- > 0) {
			l = (l << 8) | p[off++];
		}
	} else if (l == 0x80) {
		return -1;
	}
	if (off + l > end) {
		return -1;
	}
	*tag = t;
	*len = l;
	return off;
}

/* Finds tag in the TLV run (descending into constructed values); returns its value or NULL. */
static const unsigned char *tlv_find(const unsigned char *p, int len, unsigned int want, int *vlen)
{
	int off = 0;
	while (off < len) {
		if (p[off] == 0x00 || p[off] == 0xFF) {
			off++;
			continue;
		}
		unsigned int tag;
		int l, c;
		int v = tlv_head(p, off, len, &tag, &l, &c);
		if (v < 0) {
			return NULL;
		}
		if (tag == want) {
			*vlen = l;
			return p + v;
		}
		if (c) {
			const unsigned char *r = tlv_find(p + v, l, want, vlen);
			if (r != NULL) {
				return r;
			}
		}
		off = v + l;
	}
	return NULL;
}

static int tag_size(unsigned int tag)
{
	return tag > 0xFFFF ? 3 : tag > 0xFF ? 2 : 1;
}

/* Appends tag, length and value to out (capacity cap); returns the new length. */
static int tlv_put(unsigned char *out, int pos, int cap, unsigned int tag, const unsigned char *v, int l)
{
	int need = tag_size(tag) + (l > 0xFF ? 3 : l > 0x7F ? 2 : 1) + l;
	if (pos + need > cap) {
		return pos;
	}
	if (tag > 0xFFFF) {
		out[pos++] = (unsigned char) (tag >> 16);
	}
	if (tag > 0xFF) {
		out[pos++] = (unsigned char) (tag >> 8);
	}
	out[pos++] = (unsigned char) tag;
	if (l > 0xFF) {
		out[pos++] = 0x82;
		out[pos++] = (unsigned char) (l >> 8);
	} else if (l > 0x7F) {
		out[pos++] = 0x81;
	}
	out[pos++] = (unsigned char) l;
	memcpy(out + pos, v, l);
	return pos + l;
}

/* ---------------------------------------------------------------- transaction data */

struct item {
	unsigned int tag;
	int len;
	unsigned char v[MAX_VALUE];
};

struct trans {
	JNIEnv *env;
	jclass cls;
	jmethodID up;
	struct item items[MAX_ITEMS];
	int count;
	int kernel_mode;
	long long amount;
	int forced_online;
	long long floor_limit;  /* -1: not known */
	long long cvm_limit;    /* -1: not known */
	long long cl_limit;     /* -1: not known */
	unsigned char outcome[8];
};

static struct item *item_get(struct trans *t, unsigned int tag)
{
	for (int i = 0; i < t->count; i++) {
		if (t->items[i].tag == tag) {
			return &t->items[i];
		}
	}
	return NULL;
}

static void item_set(struct trans *t, unsigned int tag, const unsigned char *v, int len)
{
	struct item *it = item_get(t, tag);
	if (it == NULL) {
		if (t->count >= MAX_ITEMS) {
			return;
		}
		it = &t->items[t->count++];
		it->tag = tag;
	}
	if (len > MAX_VALUE) {
		len = MAX_VALUE;
	}
	memcpy(it->v, v, len);
	it->len = len;
}

/* Keeps every primitive tag of a card response (templates are opened). */
static void keep_card_data(struct trans *t, const unsigned char *p, int len)
{
	int off = 0;
	while (off < len) {
		if (p[off] == 0x00 || p[off] == 0xFF) {
			off++;
			continue;
		}
		unsigned int tag;
		int l, c;
		int v = tlv_head(p, off, len, &tag, &l, &c);
		if (v < 0) {
			return;
		}
		/* issuer scripts 71/72 are constructed but travel whole */
		if (c && tag != 0x71 && tag != 0x72) {
			keep_card_data(t, p + v, l);
		} else {
			item_set(t, tag, p + v, l);
		}
		off = v + l;
	}
}

static long long bcd_value(const unsigned char *v, int len)
{
	long long r = 0;
	for (int i = 0; i < len; i++) {
		int hi = v[i] >> 4, lo = v[i] & 0x0F;
		if (hi > 9 || lo > 9) {
			break;
		}
		r = r * 100 + hi * 10 + lo;
	}
	return r;
}

static void to_bcd(long long value, unsigned char *out, int len)
{
	for (int i = len - 1; i >= 0; i--) {
		int lo = (int) (value % 10);
		value /= 10;
		int hi = (int) (value % 10);
		value /= 10;
		out[i] = (unsigned char) ((hi << 4) | lo);
	}
}

/* ASCII digits ("0840") to packed BCD, right-aligned in len bytes. */
static void ascii_to_bcd(const unsigned char *a, int alen, unsigned char *out, int len)
{
	long long v = 0;
	for (int i = 0; i < alen; i++) {
		if (a[i] >= '0' && a[i] <= '9') {
			v = v * 10 + (a[i] - '0');
		}
	}
	to_bcd(v, out, len);
}

static int hexval(int c)
{
	if (c >= '0' && c <= '9') {
		return c - '0';
	}
	if (c >= 'a' && c <= 'f') {
		return c - 'a' + 10;
	}
	if (c >= 'A' && c <= 'F') {
		return c - 'A' + 10;
	}
	return -1;
}

/* ---------------------------------------------------------------- up-calls */

/*
 * Sends command cmd with the TLV data (as ASCII hex) to BwKernel.CallbackProcessEntryPoint.
 * The hex reply is decoded into reply (plain bytes). Returns the reply length, -1 for a null
 * reply and -2 when the Java side threw.
 */
static int upcall(struct trans *t, int cmd, const unsigned char *data, int len, unsigned char *reply, int cap)
{
	JNIEnv *env = t->env;
	static const char digits[] = "0123456789ABCDEF";
	char *hex = malloc(len * 2 + 1);
	if (hex == NULL) {
		return -2;
	}
	for (int i = 0; i < len; i++) {
		hex[2 * i] = digits[data[i] >> 4];
		hex[2 * i + 1] = digits[data[i] & 0x0F];
	}
	jbyteArray arr = (*env)->NewByteArray(env, len * 2);
	if (arr == NULL) {
		free(hex);
		return -2;
	}
	(*env)->SetByteArrayRegion(env, arr, 0, len * 2, (jbyte *) hex);
	free(hex);
	jstring s = (jstring) (*env)->CallStaticObjectMethod(env, t->cls, t->up, (jint) (len * 2), arr, (jint) cmd);
	(*env)->DeleteLocalRef(env, arr);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
		return -2;
	}
	if (s == NULL) {
		return -1;
	}
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	int n = 0;
	if (c != NULL) {
		for (int i = 0; c[i] != 0 && c[i + 1] != 0 && n < cap; i += 2) {
			int hi = hexval(c[i]), lo = hexval(c[i + 1]);
			if (hi < 0 || lo < 0) {
				break;
			}
			reply[n++] = (unsigned char) ((hi << 4) | lo);
		}
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
	(*env)->DeleteLocalRef(env, s);
	return n;
}

/*
 * One APDU exchange through the Java side (E2). Returns the response data length (data in rsp)
 * with the status word in *sw, or -1 when the card could not be reached.
 */
static int apdu(struct trans *t, const unsigned char *capdu, int clen, unsigned char *rsp, int cap, int *sw)
{
	unsigned char req[300], reply[1200];
	int n = tlv_put(req, 0, sizeof(req), 0xDF01, capdu, clen);
	int r = upcall(t, CMD_APDU, req, n, reply, sizeof(reply));
	if (r < 0) {
		return -1;
	}
	int l;
	const unsigned char *v = tlv_find(reply, r, 0xDF05, &l);
	if (v != NULL && l > 0 && v[0] != 0) {
		return -1;
	}
	v = tlv_find(reply, r, 0xDF07, &l);
	if (v == NULL || l < 2) {
		return -1;
	}
	*sw = (v[0] << 8) | v[1];
	v = tlv_find(reply, r, 0xDF06, &l);
	if (v == NULL || *sw != 0x9000) {
		return 0;
	}
	if (l > cap) {
		l = cap;
	}
	memcpy(rsp, v, l);
	return l;
}

/* ---------------------------------------------------------------- terminal side */

/* Kernel mode reported in DF0F, from the AID's registered application provider id. */
static int kernel_mode_of(const unsigned char *aid, int len)
{
	static const struct {
		const char *rid;
		int mode;
	} rids[] = {
		{"\xA0\x00\x00\x03\x33", 1}, {"\xA0\x00\x00\x00\x03", 2}, {"\xA0\x00\x00\x00\x04", 3},
		{"\xA0\x00\x00\x01\x52", 4}, {"\xA0\x00\x00\x03\x24", 4}, {"\xA0\x00\x00\x00\x25", 5},
		{"\xA0\x00\x00\x00\x65", 6}, {"\xA0\x00\x00\x06\x58", 7}, {"\xA0\x00\x00\x05\x24", 8},
	};
	if (len >= 5) {
		for (unsigned i = 0; i < sizeof(rids) / sizeof(rids[0]); i++) {
			if (memcmp(aid, rids[i].rid, 5) == 0) {
				return rids[i].mode;
			}
		}
	}
	return 1;
}

/* EMV transaction type (9C) for the kernel's transaction type (StartKernel constants). */
static unsigned char emv_trans_type(int type)
{
	switch (type) {
	case 0x01: return 0x20; /* refund */
	case 0x02: case 0x06: return 0x01; /* cash */
	case 0x03: case 0x07: return 0x09; /* cashback */
	case 0x09: case 0x0F: return 0x31; /* inquiry, balance enquiry */
	case 0x0A: return 0x40; /* transfer */
	case 0x0B: return 0x50; /* payment */
	case 0x0C: return 0x60; /* administrative */
	case 0x0D: return 0x21; /* deposit */
	case 0x0E: case 0x13: return 0x28; /* money add, balance update */
	case 0x10: return 0x02; /* void */
	default: return 0x00; /* goods and services */
	}
}

/* Parses the start data (StartKernel.build()) and the loaded terminal parameters into t. */
static void terminal_data(struct trans *t, const unsigned char *start, int slen)
{
	const unsigned char *v;
	int l;
	unsigned char b[16];

	v = tlv_find(start, slen, 0x9C, &l);
	int type = v != NULL && l > 0 ? (int) bcd_value(v, l) : 0;
	b[0] = emv_trans_type(type);
	item_set(t, 0x9C, b, 1);

	t->amount = 0;
	v = tlv_find(start, slen, 0x9F02, &l);
	for (int i = 0; v != NULL && i < l; i++) {
		if (v[i] >= '0' && v[i] <= '9') {
			t->amount = t->amount * 10 + (v[i] - '0');
		}
	}
	to_bcd(t->amount, b, 6);
	item_set(t, 0x9F02, b, 6);
	long long other = 0;
	v = tlv_find(start, slen, 0x9F03, &l);
	for (int i = 0; v != NULL && i < l; i++) {
		if (v[i] >= '0' && v[i] <= '9') {
			other = other * 10 + (v[i] - '0');
		}
	}
	to_bcd(other, b, 6);
	item_set(t, 0x9F03, b, 6);
	v = tlv_find(start, slen, 0x9A, &l);
	if (v != NULL && l == 3) {
		item_set(t, 0x9A, v, 3);
	}
	v = tlv_find(start, slen, 0x9F21, &l);
	if (v != NULL && l == 3) {
		item_set(t, 0x9F21, v, 3);
	}
	v = tlv_find(start, slen, 0x9F72, &l);
	if (v != NULL) {
		ascii_to_bcd(v, l, b, 4);
		item_set(t, 0x9F41, b, 4);
	}
	memset(b, 0, 5);
	item_set(t, 0x95, b, 5);

	pthread_mutex_lock(&param_lock);
	const unsigned char *cfg = params[P_CONFIG].data;
	int clen = params[P_CONFIG].len;
	/* ConfigKernel: 9F01 flags (18th = forced online), 9F04 type, 9F05/9F06 capabilities */
	t->forced_online = 0;
	v = cfg != NULL ? tlv_find(cfg, clen, 0x9F01, &l) : NULL;
	if (v != NULL && l > 17) {
		t->forced_online = v[17] == 0x01;
	}
	v = cfg != NULL ? tlv_find(cfg, clen, 0x9F04, &l) : NULL;
	b[0] = 0x22;
	item_set(t, 0x9F35, v != NULL && l == 1 ? v : b, 1);
	v = cfg != NULL ? tlv_find(cfg, clen, 0x9F05, &l) : NULL;
	memcpy(b, "\xE0\x60\xC8", 3);
	item_set(t, 0x9F33, v != NULL && l == 3 ? v : b, 3);
	v = cfg != NULL ? tlv_find(cfg, clen, 0x9F06, &l) : NULL;
	if (v != NULL && l == 5) {
		item_set(t, 0x9F40, v, 5);
	}

	/* TerminalInfoKernel: ASCII text; 9F01 terminal id, 9F02 country, 9F04 merchant, 9F05 MCC,
	 * 9F07 currency, 9F08 currency exponent */
	const unsigned char *ti = params[P_TERMINAL].data;
	int tlen = params[P_TERMINAL].len;
	v = ti != NULL ? tlv_find(ti, tlen, 0x9F01, &l) : NULL;
	if (v != NULL && l > 0) {
		item_set(t, 0x9F1C, v, l > 8 ? 8 : l);
	}
	v = ti != NULL ? tlv_find(ti, tlen, 0x9F02, &l) : NULL;
	ascii_to_bcd(v, v != NULL ? l : 0, b, 2);
	item_set(t, 0x9F1A, b, 2);
	v = ti != NULL ? tlv_find(ti, tlen, 0x9F07, &l) : NULL;
	ascii_to_bcd(v, v != NULL ? l : 0, b, 2);
	item_set(t, 0x5F2A, b, 2);
	v = ti != NULL ? tlv_find(ti, tlen, 0x9F08, &l) : NULL;
	ascii_to_bcd(v, v != NULL ? l : 0, b, 1);
	item_set(t, 0x5F36, b, 1);
	v = ti != NULL ? tlv_find(ti, tlen, 0x9F04, &l) : NULL;
	if (v != NULL && l > 0) {
		item_set(t, 0x9F16, v, l > 15 ? 15 : l);
	}
	v = ti != NULL ? tlv_find(ti, tlen, 0x9F05, &l) : NULL;
	if (v != NULL && l > 0) {
		ascii_to_bcd(v, l, b, 2);
		item_set(t, 0x9F15, b, 2);
	}
	pthread_mutex_unlock(&param_lock);
}

/*
 * Looks the selected AID up in the loaded AID list (9F06{9F01 AID, 9F03 partial match, 9F14
 * contactless floor limit, 9F13 contactless limit, 9F15 CVM limit, 9F19 contactless config}) and
 * takes its limits and TTQ.
 */
static void aid_params(struct trans *t, const unsigned char *aid, int alen)
{
	t->floor_limit = t->cvm_limit = t->cl_limit = -1;
	unsigned char ttq[4] = {0x36, 0x00, 0x40, 0x00};
	pthread_mutex_lock(&param_lock);
	const unsigned char *p = params[P_AIDS].data;
	int len = params[P_AIDS].len, off = 0;
	while (p != NULL && off < len) {
		unsigned int tag;
		int l, c;
		int v = tlv_head(p, off, len, &tag, &l, &c);
		if (v < 0) {
			break;
		}
		off = v + l;
		if (tag != 0x9F06) {
			continue;
		}
		int al, pl;
		const unsigned char *a = tlv_find(p + v, l, 0x9F01, &al);
		int partial = tlv_find(p + v, l, 0x9F03, &pl) != NULL;
		if (a == NULL || al > alen || memcmp(a, aid, al) != 0 || (al != alen && !partial)) {
			continue;
		}
		const unsigned char *x;
		int xl;
		if ((x = tlv_find(p + v, l, 0x9F14, &xl)) != NULL) {
			t->floor_limit = bcd_value(x, xl);
		}
		if ((x = tlv_find(p + v, l, 0x9F13, &xl)) != NULL) {
			t->cl_limit = bcd_value(x, xl);
		}
		if ((x = tlv_find(p + v, l, 0x9F15, &xl)) != NULL) {
			t->cvm_limit = bcd_value(x, xl);
		}
		if ((x = tlv_find(p + v, l, 0x9F19, &xl)) != NULL && xl >= 5 && (x[0] & 0x01)) {
			memcpy(ttq, x + 1, 4);
		}
		if ((x = tlv_find(p + v, l, 0x9F02, &xl)) != NULL && xl == 2) {
			item_set(t, 0x9F09, x, 2);
		}
		break;
	}
	pthread_mutex_unlock(&param_lock);
	item_set(t, 0x9F66, ttq, 4);
}

/* Fills a data object list (PDOL, CDOL) from the transaction data. */
static int dol_data(struct trans *t, const unsigned char *dol, int dlen, unsigned char *out, int cap)
{
	int off = 0, n = 0;
	while (off < dlen) {
		unsigned int tag = dol[off++];
		if ((tag & 0x1F) == 0x1F) {
			do {
				if (off >= dlen) {
					return n;
				}
				tag = (tag << 8) | dol[off];
			} while (dol[off++] & 0x80);
		}
		if (off >= dlen) {
			break;
		}
		int l = dol[off++];
		if (n + l > cap) {
			break;
		}
		struct item *it = item_get(t, tag);
		memset(out + n, 0, l);
		if (it != NULL) {
			/* numeric data keeps its rightmost digits, everything else its leftmost bytes */
			int numeric = tag == 0x9F02 || tag == 0x9F03 || tag == 0x5F2A || tag == 0x9F1A || tag == 0x9A
				|| tag == 0x9C || tag == 0x9F21 || tag == 0x9F41;
			if (it->len >= l) {
				memcpy(out + n, numeric ? it->v + it->len - l : it->v, l);
			} else {
				memcpy(out + n + (numeric ? l - it->len : 0), it->v, it->len);
			}
		}
		n += l;
	}
	return n;
}

/* Builds the report's card data (9F71): every tag gathered, as one flat TLV run. */
static int data_record(struct trans *t, unsigned char *out, int cap)
{
	int n = 0;
	for (int i = 0; i < t->count; i++) {
		n = tlv_put(out, n, cap, t->items[i].tag, t->items[i].v, t->items[i].len);
	}
	return n;
}

/* Sends the transaction report (D4) with the outcome status, CVM and UI message. */
static void report(struct trans *t, int status, int cvm, int message)
{
	unsigned char out[8] = {(unsigned char) status, 0xF0, 0xF0, (unsigned char) cvm, 0x10, 0xF0, 0xFF, 0x00};
	unsigned char uird[22];
	unsigned char *buf = malloc(MAX_ITEMS * (MAX_VALUE + 8) + 64);
	unsigned char *rec = malloc(MAX_ITEMS * (MAX_VALUE + 8));
	unsigned char dummy[4];
	if (buf == NULL || rec == NULL) {
		free(buf);
		free(rec);
		return;
	}
	memcpy(t->outcome, out, 8);
	memset(uird, 0, sizeof(uird));
	uird[0] = (unsigned char) message;
	uird[1] = status == 0x30 ? 0x02 : 0x00;
	struct item *amt = item_get(t, 0x9F02);
	struct item *cur = item_get(t, 0x5F2A);
	if (amt != NULL) {
		uird[13] = 0x10;
		memcpy(uird + 14, amt->v, 6);
	}
	if (cur != NULL) {
		memcpy(uird + 20, cur->v, 2);
	}
	int rl = data_record(t, rec, MAX_ITEMS * (MAX_VALUE + 8));
	int n = tlv_put(buf, 0, 64, 0x9F72, out, 8);
	n = tlv_put(buf, n, 64, 0x9F73, uird, 22);
	n = tlv_put(buf, n, MAX_ITEMS * (MAX_VALUE + 8) + 64, 0x9F71, rec, rl);
	upcall(t, CMD_REPORT, buf, n, dummy, sizeof(dummy));
	free(buf);
	free(rec);
}

/* Cardholder verification for the amount: 0x00 none, 0x10 signature, 0x20 online PIN. */
static int choose_cvm(struct trans *t)
{
	struct item *caps = item_get(t, 0x9F33);
	unsigned char cvmr[3] = {0x3F, 0x00, 0x02};
	int cvm = 0x00;
	if (t->cvm_limit >= 0 && t->amount > t->cvm_limit && caps != NULL) {
		if (caps->v[1] & 0x40) {
			cvm = 0x20;
			cvmr[0] = 0x42;
			cvmr[2] = 0x00;
		} else if (caps->v[1] & 0x20) {
			cvm = 0x10;
			cvmr[0] = 0x1E;
			cvmr[2] = 0x00;
		}
	} else {
		cvmr[0] = 0x1F;
	}
	item_set(t, 0x9F34, cvmr, 3);
	return cvm;
}

/* GENERATE AC; keeps the cryptogram data. Returns the cryptogram type (9F27 & C0) or -1. */
static int generate_ac(struct trans *t, int p1, unsigned int dol_tag)
{
	unsigned char cmd[300], rsp[512], data[250];
	int dl;
	struct item *dol = item_get(t, dol_tag);
	if (dol != NULL) {
		dl = dol_data(t, dol->v, dol->len, data, sizeof(data));
	} else {
		static const unsigned char plain[] = {0x9F, 0x02, 6, 0x9F, 0x03, 6, 0x9F, 0x1A, 2, 0x95, 5,
			0x5F, 0x2A, 2, 0x9A, 3, 0x9C, 1, 0x9F, 0x37, 4};
		dl = dol_data(t, plain, sizeof(plain), data, sizeof(data));
	}
	cmd[0] = 0x80;
	cmd[1] = 0xAE;
	cmd[2] = (unsigned char) p1;
	cmd[3] = 0x00;
	cmd[4] = (unsigned char) dl;
	memcpy(cmd + 5, data, dl);
	cmd[5 + dl] = 0x00;
	int sw;
	int r = apdu(t, cmd, dl + 6, rsp, sizeof(rsp), &sw);
	if (r < 0) {
		return -2;
	}
	if (sw != 0x9000 || r < 2) {
		return -1;
	}
	if (rsp[0] == 0x80) {
		/* format 1: CID, ATC, AC, IAD */
		unsigned int tag;
		int l, c;
		int v = tlv_head(rsp, 0, r, &tag, &l, &c);
		if (v < 0 || l < 11) {
			return -1;
		}
		item_set(t, 0x9F27, rsp + v, 1);
		item_set(t, 0x9F36, rsp + v + 1, 2);
		item_set(t, 0x9F26, rsp + v + 3, 8);
		if (l > 11) {
			item_set(t, 0x9F10, rsp + v + 11, l - 11);
		}
	} else {
		keep_card_data(t, rsp, r);
	}
	struct item *cid = item_get(t, 0x9F27);
	return cid != NULL ? cid->v[0] & 0xC0 : -1;
}

/* RuPay online authorisation (D6) and, with issuer data, the second tap to finish on the card. */
static int rupay_online(struct trans *t, int cvm)
{
	unsigned char out[8] = {0x30, 0xF0, 0xF0, (unsigned char) cvm, 0x10, 0xF0, 0xFF, 0x00};
	int cap = MAX_ITEMS * (MAX_VALUE + 8) + 16;
	unsigned char *req = malloc(cap);
	unsigned char reply[1100];
	if (req == NULL) {
		return 0x00;
	}
	int n = tlv_put(req, 0, cap, 0x9F72, out, 8);
	n += data_record(t, req + n, cap - n);
	int r = upcall(t, CMD_ONLINE, req, n, reply, sizeof(reply));
	free(req);
	if (r < 0) {
		return r == -1 ? 0x00 : -1;
	}
	int l;
	const unsigned char *v = tlv_find(reply, r, 0xDF0B, &l);
	int approved = v != NULL && l == 2 && v[0] == '0' && v[1] == '0';
	if (v != NULL && l == 2) {
		item_set(t, 0x8A, v, 2);
	}
	v = tlv_find(reply, r, 0xDF0C, &l);
	if (v != NULL && l > 0) {
		item_set(t, 0x89, v, l > 6 ? 6 : l);
	}
	v = tlv_find(reply, r, 0xDF0E, &l);
	if (v != NULL && l > 0) {
		keep_card_data(t, v, l);
		unsigned char tap[16];
		int tl = upcall(t, CMD_SECOND_TAP, NULL, 0, tap, sizeof(tap));
		const unsigned char *d = tl > 0 ? tlv_find(tap, tl, 0xDF08, &l) : NULL;
		if (d != NULL && l > 0 && d[0] == 0x01) {
			int cid = generate_ac(t, approved ? 0x40 : 0x00, 0x8D);
			if (cid == -2) {
				return -1;
			}
			approved = approved && cid == 0x40;
		}
	}
	return approved ? 0x40 : 0x00;
}

/* One transaction. Returns 0, or -1 when the card could not be reached (the Java side restarts). */
static int run(struct trans *t, const unsigned char *start, int slen)
{
	static const unsigned char ppse[] = {0x00, 0xA4, 0x04, 0x00, 0x0E, '2', 'P', 'A', 'Y', '.', 'S', 'Y', 'S',
		'.', 'D', 'D', 'F', '0', '1', 0x00};
	unsigned char rsp[1024], cmd[300], aid[16];
	int sw, r, l;

	terminal_data(t, start, slen);

	/* entry point: the card's directory, best priority first */
	r = apdu(t, ppse, sizeof(ppse), rsp, sizeof(rsp), &sw);
	if (r < 0) {
		return -1;
	}
	int alen = 0, best = 256;
	const unsigned char *dir = tlv_find(rsp, r, 0xBF0C, &l);
	int dlen = l, off = 0;
	while (sw == 0x9000 && dir != NULL && off < dlen) {
		unsigned int tag;
		int el, c;
		int v = tlv_head(dir, off, dlen, &tag, &el, &c);
		if (v < 0) {
			break;
		}
		off = v + el;
		int al, pl;
		const unsigned char *a = tlv_find(dir + v, el, 0x4F, &al);
		const unsigned char *pr = tlv_find(dir + v, el, 0x87, &pl);
		int prio = pr != NULL && pl > 0 ? pr[0] & 0x0F : 15;
		if (tag == 0x61 && a != NULL && al >= 5 && al <= 16 && prio < best) {
			best = prio;
			alen = al;
			memcpy(aid, a, al);
		}
	}
	if (alen == 0) {
		report(t, 0x60, 0xF0, 0x1C); /* no application: try another interface */
		return 0;
	}
	item_set(t, 0x4F, aid, alen);
	aid_params(t, aid, alen);

	t->kernel_mode = kernel_mode_of(aid, alen);
	unsigned char km[8];
	unsigned char mode = (unsigned char) t->kernel_mode;
	int kn = tlv_put(km, 0, sizeof(km), 0xDF0F, &mode, 1);
	if (upcall(t, CMD_KERNEL_TYPE, km, kn, rsp, sizeof(rsp)) == -2) {
		return -1;
	}

	if (t->cl_limit > 0 && t->amount > t->cl_limit) {
		report(t, 0x60, 0xF0, 0x1D); /* above the contactless limit: insert card */
		return 0;
	}

	/* application selection */
	cmd[0] = 0x00;
	cmd[1] = 0xA4;
	cmd[2] = 0x04;
	cmd[3] = 0x00;
	cmd[4] = (unsigned char) alen;
	memcpy(cmd + 5, aid, alen);
	cmd[5 + alen] = 0x00;
	r = apdu(t, cmd, alen + 6, rsp, sizeof(rsp), &sw);
	if (r < 0) {
		return -1;
	}
	if (sw != 0x9000) {
		report(t, 0x60, 0xF0, 0x1C);
		return 0;
	}
	keep_card_data(t, rsp, r);
	item_set(t, 0x4F, aid, alen);

	/* unpredictable number from the terminal's random source */
	unsigned char four = 4, req[8], un[16];
	int rn = tlv_put(req, 0, sizeof(req), 0xDF03, &four, 1);
	int ul = upcall(t, CMD_UN, req, rn, un, sizeof(un));
	if (ul < 4) {
		return -1;
	}
	item_set(t, 0x9F37, un, 4);

	/* GET PROCESSING OPTIONS */
	unsigned char pdol[250];
	struct item *pd = item_get(t, 0x9F38);
	int pl = pd != NULL ? dol_data(t, pd->v, pd->len, pdol, sizeof(pdol)) : 0;
	cmd[0] = 0x80;
	cmd[1] = 0xA8;
	cmd[2] = 0x00;
	cmd[3] = 0x00;
	cmd[4] = (unsigned char) (pl + 2);
	cmd[5] = 0x83;
	cmd[6] = (unsigned char) pl;
	memcpy(cmd + 7, pdol, pl);
	cmd[7 + pl] = 0x00;
	r = apdu(t, cmd, pl + 8, rsp, sizeof(rsp), &sw);
	if (r < 0) {
		return -1;
	}
	if (sw != 0x9000 || r < 2) {
		report(t, 0x20, 0xF0, 0x07);
		return 0;
	}
	if (rsp[0] == 0x80) {
		unsigned int tag;
		int c;
		int v = tlv_head(rsp, 0, r, &tag, &l, &c);
		if (v < 0 || l < 2) {
			report(t, 0x20, 0xF0, 0x07);
			return 0;
		}
		item_set(t, 0x82, rsp + v, 2);
		item_set(t, 0x94, rsp + v + 2, l - 2);
	} else {
		keep_card_data(t, rsp, r);
	}

	/* READ RECORD over the application file locator */
	struct item *afl = item_get(t, 0x94);
	unsigned char aflv[MAX_VALUE];
	int afll = afl != NULL ? afl->len : 0;
	if (afl != NULL) {
		memcpy(aflv, afl->v, afll);
	}
	for (int i = 0; i + 4 <= afll; i += 4) {
		int sfi = aflv[i] >> 3;
		for (int rec = aflv[i + 1]; rec <= aflv[i + 2] && rec > 0; rec++) {
			unsigned char rr[5] = {0x00, 0xB2, (unsigned char) rec, (unsigned char) ((sfi << 3) | 4), 0x00};
			r = apdu(t, rr, 5, rsp, sizeof(rsp), &sw);
			if (r < 0) {
				return -1;
			}
			if (sw == 0x9000) {
				keep_card_data(t, rsp, r);
			}
		}
	}

	/* track 2 equivalent data from the PAN and expiry when the card gives no 57 */
	struct item *pan = item_get(t, 0x5A);
	struct item *exp = item_get(t, 0x5F24);
	if (item_get(t, 0x57) == NULL && pan != NULL && exp != NULL) {
		unsigned char t2[20];
		char digits[48];
		int dn = 0;
		for (int i = 0; i < pan->len && dn < 19; i++) {
			if ((pan->v[i] >> 4) < 10) {
				digits[dn++] = (char) ('0' + (pan->v[i] >> 4));
			}
			if ((pan->v[i] & 0x0F) < 10) {
				digits[dn++] = (char) ('0' + (pan->v[i] & 0x0F));
			}
		}
		digits[dn++] = 'D';
		for (int i = 0; i < 2; i++) {
			digits[dn++] = (char) ('0' + (exp->v[i] >> 4));
			digits[dn++] = (char) ('0' + (exp->v[i] & 0x0F));
		}
		memcpy(digits + dn, "201", 3);
		dn += 3;
		if (dn % 2) {
			digits[dn++] = 'F';
		}
		for (int i = 0; i < dn / 2; i++) {
			t2[i] = (unsigned char) ((hexval(digits[2 * i]) << 4) | hexval(digits[2 * i + 1]));
		}
		item_set(t, 0x57, t2, dn / 2);
	}
	if (item_get(t, 0x57) == NULL && pan == NULL) {
		report(t, 0x20, 0xF0, 0x07); /* no account data */
		return 0;
	}

	int cvm = choose_cvm(t);

	/* terminal action analysis and the card's decision */
	struct item *cid = item_get(t, 0x9F27);
	int ac;
	if (item_get(t, 0x9F26) != NULL && cid != NULL) {
		ac = cid->v[0] & 0xC0;
	} else {
		int online = t->forced_online || t->floor_limit < 0 || t->amount > t->floor_limit;
		ac = generate_ac(t, online ? 0x80 : 0x40, 0x8C);
		if (ac == -2) {
			return -1;
		}
	}
	if (ac == 0x80 && cvm == 0x20) {
		unsigned char pr[40], pin[32];
		struct item *track = item_get(t, 0x57);
		char panText[24];
		int pn = 0;
		for (int i = 0; track != NULL && i < track->len && pn < 19; i++) {
			int hi = track->v[i] >> 4, lo = track->v[i] & 0x0F;
			if (hi > 9) {
				break;
			}
			panText[pn++] = (char) ('0' + hi);
			if (lo > 9) {
				break;
			}
			panText[pn++] = (char) ('0' + lo);
		}
		int prl = tlv_put(pr, 0, sizeof(pr), 0xDF09, (unsigned char *) panText, pn);
		int pl2 = upcall(t, CMD_ONLINE_PIN, pr, prl, pin, sizeof(pin));
		const unsigned char *blk = pl2 > 0 ? tlv_find(pin, pl2, 0xDF0A, &l) : NULL;
		if (blk != NULL && l == 8) {
			item_set(t, 0x99, blk, 8);
		}
	}

	switch (ac) {
	case 0x40:
		report(t, 0x10, cvm, cvm == 0x10 ? 0x1A : 0x03);
		break;
	case 0x80:
		if (t->kernel_mode == 8) {
			int res = rupay_online(t, cvm);
			if (res < 0) {
				return -1;
			}
			if (res == 0x40) {
				report(t, 0x10, cvm, 0x03);
			} else {
				report(t, 0x20, cvm, 0x07);
			}
		} else {
			report(t, 0x30, cvm, 0x1B);
		}
		break;
	default:
		report(t, 0x20, cvm, 0x07);
		break;
	}
	return 0;
}

/* ---------------------------------------------------------------- JNI exports */

#define PARAM_FUN(name, slot) \
	JNIEXPORT jint JNICALL Java_com_bw_jni_BwKernel_##name(JNIEnv *env, jclass cls, jint len, jbyteArray data) \
	{ \
		(void) cls; \
		return keep_param(env, slot, len, data, 0); \
	}

PARAM_FUN(InitialEntryFun, P_ENTRY)
PARAM_FUN(InitialKernelConfigFun, P_CONFIG)
PARAM_FUN(InitialTerminalInfoFun, P_TERMINAL)
PARAM_FUN(InitialQvsdcParameterFun, P_QVSDC)
PARAM_FUN(InitialQpbocParameterFun, P_QPBOC)
PARAM_FUN(InitialAmexParameterFun, P_AMEX)
PARAM_FUN(InitialMastrtParameterFun, P_MASTRT)
PARAM_FUN(InitialDiscoverParameterFun, P_DISCOVER)
PARAM_FUN(InitialMirParameterFun, P_MIR)
PARAM_FUN(InitialRuPayParameterFun, P_RUPAY)
PARAM_FUN(InitialExceptionFilesFun, P_EXCEPTION)
PARAM_FUN(InitialPublicRevocationFun, P_REVOCATION)

/* AIDs come in batches of 9F06 TLVs after ClearAidFun; each batch is added to the list. */
JNIEXPORT jint JNICALL Java_com_bw_jni_BwKernel_InitialAidListFun(JNIEnv *env, jclass cls, jint len, jbyteArray data)
{
	(void) cls;
	return keep_param(env, P_AIDS, len, data, 1);
}

JNIEXPORT jint JNICALL Java_com_bw_jni_BwKernel_ClearAidFun(JNIEnv *env, jclass cls)
{
	(void) env;
	(void) cls;
	pthread_mutex_lock(&param_lock);
	params[P_AIDS].len = 0;
	pthread_mutex_unlock(&param_lock);
	return 0;
}

/* One CAPK (9F01 RID, 9F02 index, 9F03 modulus...): accepted when RID and index are there. */
JNIEXPORT jint JNICALL Java_com_bw_jni_BwKernel_AddCapkFun(JNIEnv *env, jclass cls, jint len, jbyteArray data)
{
	(void) cls;
	if (data == NULL) {
		return -1;
	}
	jsize n = (*env)->GetArrayLength(env, data);
	if (len < 0 || len > n) {
		len = n;
	}
	jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
	if (p == NULL) {
		return -1;
	}
	int rl, il;
	const unsigned char *rid = tlv_find((unsigned char *) p, len, 0x9F01, &rl);
	const unsigned char *idx = tlv_find((unsigned char *) p, len, 0x9F02, &il);
	(*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
	if (rid == NULL || rl != 5 || idx == NULL || il != 1) {
		return -1;
	}
	pthread_mutex_lock(&param_lock);
	capk_count++;
	pthread_mutex_unlock(&param_lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_bw_jni_BwKernel_ClearCapkFun(JNIEnv *env, jclass cls)
{
	(void) env;
	(void) cls;
	pthread_mutex_lock(&param_lock);
	capk_count = 0;
	pthread_mutex_unlock(&param_lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_bw_jni_BwKernel_StartKernelFun(JNIEnv *env, jclass cls, jint len, jbyteArray data, jbyteArray out)
{
	if (data == NULL) {
		return -1;
	}
	struct trans *t = calloc(1, sizeof(struct trans));
	if (t == NULL) {
		return -1;
	}
	t->env = env;
	t->cls = cls;
	t->up = (*env)->GetStaticMethodID(env, cls, "CallbackProcessEntryPoint", "(I[BI)Ljava/lang/String;");
	if (t->up == NULL) {
		free(t);
		return -1;
	}
	jsize n = (*env)->GetArrayLength(env, data);
	if (len < 0 || len > n) {
		len = n;
	}
	unsigned char *start = malloc(len + 1);
	if (start == NULL) {
		free(t);
		return -1;
	}
	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) start);
	int ret = run(t, start, len);
	if (out != NULL && (*env)->GetArrayLength(env, out) >= 8) {
		(*env)->SetByteArrayRegion(env, out, 0, 8, (jbyte *) t->outcome);
	}
	free(start);
	free(t);
	return ret;
}

/* Ends the transaction: nothing is kept between transactions, so only the output is cleared. */
JNIEXPORT jint JNICALL Java_com_bw_jni_BwKernel_CleanKernelFun(JNIEnv *env, jclass cls, jint len, jbyteArray input, jbyteArray output)
{
	(void) cls;
	(void) len;
	(void) input;
	if (output != NULL) {
		jsize n = (*env)->GetArrayLength(env, output);
		jbyte zero[64] = {0};
		for (jsize i = 0; i < n; i += 64) {
			(*env)->SetByteArrayRegion(env, output, i, n - i < 64 ? n - i : 64, zero);
		}
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_bw_jni_BwKernel_GetVersion(JNIEnv *env, jclass cls, jbyteArray outversion)
{
	(void) cls;
	if (outversion == NULL) {
		return -1;
	}
	jsize n = (*env)->GetArrayLength(env, outversion);
	jsize l = (jsize) strlen(KERNEL_VERSION);
	if (l > n) {
		return -1;
	}
	(*env)->SetByteArrayRegion(env, outversion, 0, l, (const jbyte *) KERNEL_VERSION);
	return l;
}
