/*
 * uvciso: isochronous UVC streaming over Linux usbfs, on the file descriptor of an Android
 * UsbDeviceConnection. One stream at a time: the URBs and the frame being assembled are global,
 * and a lock keeps the reader thread's reaping apart from a stop on another thread.
 */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <unistd.h>
#include <linux/usbdevice_fs.h>

#define JNI(name) Java_com_evnotor_cameraendoscop_usb_UvcIsoTransfer_##name
#define NUM_URBS 4
#define MAX_FRAME (4 * 1024 * 1024)

static struct usbdevfs_urb *urbs[NUM_URBS];
/* urb_count URBs are allocated; in_flight of them are submitted and not yet reaped. */
static int urb_count, in_flight, packet_size;
/* frame is being filled; done holds the last complete frame until it is returned. */
static unsigned char *frame, *done;
static size_t frame_len, done_len;
static int frame_fid = -1;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL JNI(nativeSetInterface)(JNIEnv *env, jclass cls, jint fd, jint iface, jint alt) {
    struct usbdevfs_setinterface si = { .interface = iface, .altsetting = alt };
    return ioctl(fd, USBDEVFS_SETINTERFACE, &si) < 0 ? -errno : 0;
}

static void free_urbs(void) {
    for (int i = 0; i < urb_count; i++) { free(urbs[i]->buffer); free(urbs[i]); }
    urb_count = in_flight = 0;
    free(frame); free(done);
    frame = done = NULL;
    frame_len = done_len = 0;
    frame_fid = -1;
}

static void stop_iso(int fd) {
    struct usbdevfs_urb *reaped;
    for (int i = 0; i < urb_count; i++) ioctl(fd, USBDEVFS_DISCARDURB, urbs[i]);
    for (; in_flight > 0; in_flight--) if (ioctl(fd, USBDEVFS_REAPURB, &reaped) < 0) break;
    free_urbs();
}

JNIEXPORT void JNICALL JNI(nativeStopIso)(JNIEnv *env, jclass cls, jint fd) {
    pthread_mutex_lock(&lock);
    stop_iso(fd);
    pthread_mutex_unlock(&lock);
}

/* wMaxPacketSize: bits 0-10 the size, bits 11-12 the extra transactions per microframe. */
JNIEXPORT jint JNICALL JNI(nativeStartIso)(JNIEnv *env, jclass cls, jint fd, jint ep, jint mps, jint packets) {
    int err = 0;
    pthread_mutex_lock(&lock);
    free_urbs();
    packet_size = (mps & 0x7ff) * (1 + ((mps >> 11) & 3));
    frame = malloc(MAX_FRAME);
    done = malloc(MAX_FRAME);
    for (int i = 0; i < NUM_URBS; i++) {
        struct usbdevfs_urb *urb = calloc(1, sizeof(*urb) + packets * sizeof(struct usbdevfs_iso_packet_desc));
        urb->type = USBDEVFS_URB_TYPE_ISO;
        urb->endpoint = ep;
        urb->flags = USBDEVFS_URB_ISO_ASAP;
        urb->buffer_length = packet_size * packets;
        urb->buffer = malloc(urb->buffer_length);
        urb->number_of_packets = packets;
        for (int p = 0; p < packets; p++) urb->iso_frame_desc[p].length = packet_size;
        urbs[urb_count++] = urb;
        if (ioctl(fd, USBDEVFS_SUBMITURB, urb) < 0) {
            err = -errno;
            stop_iso(fd);
            break;
        }
        in_flight++;
    }
    pthread_mutex_unlock(&lock);
    return err;
}

static struct usbdevfs_urb *reap(int fd) {
    struct usbdevfs_urb *urb;
    if (ioctl(fd, USBDEVFS_REAPURBNDELAY, &urb) < 0) return NULL;
    in_flight--;
    return urb;
}

static jbyteArray to_array(JNIEnv *env, const unsigned char *data, size_t len) {
    jbyteArray out = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) data);
    return out;
}

JNIEXPORT jbyteArray JNICALL JNI(nativeReapUrb)(JNIEnv *env, jclass cls, jint fd) {
    pthread_mutex_lock(&lock);
    struct usbdevfs_urb *urb = urb_count ? reap(fd) : NULL;
    if (!urb) { pthread_mutex_unlock(&lock); return NULL; }
    unsigned char *buf = malloc(urb->buffer_length);
    size_t len = 0;
    for (int p = 0; p < urb->number_of_packets; p++) {
        struct usbdevfs_iso_packet_desc *d = &urb->iso_frame_desc[p];
        if (d->status == 0) {
            memcpy(buf + len, (unsigned char *) urb->buffer + p * packet_size, d->actual_length);
            len += d->actual_length;
        }
    }
    if (ioctl(fd, USBDEVFS_SUBMITURB, urb) == 0) in_flight++;
    pthread_mutex_unlock(&lock);
    jbyteArray out = to_array(env, buf, len);
    free(buf);
    return out;
}

static void finish_frame(void) {
    unsigned char *t = done;
    done = frame; done_len = frame_len;
    frame = t; frame_len = 0;
}

/* One UVC payload: header length in byte 0; in byte 1 FID bit 0, EOF bit 1, error bit 6. */
static void payload(const unsigned char *p, size_t len) {
    if (len < 2 || p[0] < 2 || p[0] > len) return;
    int hlen = p[0], flags = p[1], fid = flags & 1;
    if (flags & 0x40) { frame_len = 0; return; }
    if (fid != frame_fid && frame_len > 0) finish_frame();
    frame_fid = fid;
    if (frame_len + len - hlen <= MAX_FRAME) {
        memcpy(frame + frame_len, p + hlen, len - hlen);
        frame_len += len - hlen;
    }
    if (flags & 2) finish_frame();
}

JNIEXPORT jbyteArray JNICALL JNI(nativeReapFrame)(JNIEnv *env, jclass cls, jint fd) {
    struct usbdevfs_urb *urb;
    jbyteArray out = NULL;
    pthread_mutex_lock(&lock);
    while (!done_len && frame && (urb = reap(fd))) {
        for (int p = 0; p < urb->number_of_packets; p++) {
            struct usbdevfs_iso_packet_desc *d = &urb->iso_frame_desc[p];
            if (d->status == 0) payload((unsigned char *) urb->buffer + p * packet_size, d->actual_length);
        }
        if (ioctl(fd, USBDEVFS_SUBMITURB, urb) == 0) in_flight++;
    }
    if (done_len) out = to_array(env, done, done_len);
    done_len = 0;
    pthread_mutex_unlock(&lock);
    return out;
}

JNIEXPORT jstring JNICALL JNI(nativeFindV4L2Device)(JNIEnv *env, jclass cls) {
    char path[32] = "";
    for (int i = 0; i < 64; i++) {
        snprintf(path, sizeof path, "/dev/video%d", i);
        if (access(path, F_OK) == 0) return (*env)->NewStringUTF(env, path);
    }
    return (*env)->NewStringUTF(env, "");
}

static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

/* YUY2 (Y0 U Y1 V) to ARGB_8888, BT.601 limited range. */
JNIEXPORT void JNICALL JNI(nativeYuy2ToArgb)(JNIEnv *env, jclass cls, jbyteArray yuy2, jintArray argb, jint w, jint h) {
    jsize pixels = w * h;
    if ((*env)->GetArrayLength(env, yuy2) / 2 < pixels) pixels = (*env)->GetArrayLength(env, yuy2) / 2;
    if ((*env)->GetArrayLength(env, argb) < pixels) pixels = (*env)->GetArrayLength(env, argb);
    unsigned char *in = (unsigned char *) (*env)->GetByteArrayElements(env, yuy2, NULL);
    jint *out = (*env)->GetIntArrayElements(env, argb, NULL);
    for (jsize i = 0; i < pixels; i++) {
        const unsigned char *q = in + (i & ~1) * 2;
        int c = in[i * 2] - 16, d = q[1] - 128, e = q[3] - 128;
        int r = clamp((298 * c + 409 * e + 128) >> 8);
        int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
        int b = clamp((298 * c + 516 * d + 128) >> 8);
        out[i] = (jint) (0xFF000000u | r << 16 | g << 8 | b);
    }
    (*env)->ReleaseByteArrayElements(env, yuy2, (jbyte *) in, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, argb, out, 0);
}
