/*
 * sqs_phone_link: the phone's link to the PC program.
 *
 * sqs_send_barcode: a barcode "link:HOST" or "login:HOST" (HOST or HOST:PORT) first sets the PC's
 * address. Each barcode is written to temp_dir/barcode.txt, then sent on one TCP connection as the
 * line "simSerial<TAB>barcode"; the PC's one-line answer ("SUCCESS..." or its error) is returned.
 * addHostName: adds a host as a line of location/host.txt unless it is there already.
 */
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <unistd.h>

#define DEFAULT_PORT "6688"
#define ANSWER_TIMEOUT_SECONDS 10

static char pc_host[256];
static char pc_port[16];

/* Takes HOST or HOST:PORT as the PC's address. */
static void set_pc_address(const char *address) {
    const char *colon = strrchr(address, ':');
    size_t host_length = colon ? (size_t)(colon - address) : strlen(address);
    if (host_length >= sizeof pc_host) host_length = sizeof pc_host - 1;
    memcpy(pc_host, address, host_length);
    pc_host[host_length] = '\0';
    snprintf(pc_port, sizeof pc_port, "%s", colon ? colon + 1 : DEFAULT_PORT);
}

static int write_barcode_file(const char *temp_dir, const char *barcode) {
    char path[4096];
    if (mkdir(temp_dir, 0777) != 0 && errno != EEXIST) return -1;
    snprintf(path, sizeof path, "%s/barcode.txt", temp_dir);
    FILE *file = fopen(path, "w");
    if (file == NULL) return -1;
    fputs(barcode, file);
    return fclose(file);
}

/* Sends one line to the PC and puts its one-line answer, or an error text, in answer. */
static void send_line(const char *line, char *answer, size_t answer_size) {
    struct addrinfo hints = {0}, *addresses = NULL, *a;
    int sock = -1;
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(pc_host, pc_port, &hints, &addresses) != 0) {
        snprintf(answer, answer_size, "ERROR: unknown PC address %s", pc_host);
        return;
    }
    for (a = addresses; a != NULL && sock < 0; a = a->ai_next) {
        sock = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (sock >= 0 && connect(sock, a->ai_addr, a->ai_addrlen) != 0) {
            close(sock);
            sock = -1;
        }
    }
    freeaddrinfo(addresses);
    if (sock < 0) {
        snprintf(answer, answer_size, "ERROR: cannot connect to PC %s:%s", pc_host, pc_port);
        return;
    }
    struct timeval timeout = {ANSWER_TIMEOUT_SECONDS, 0};
    setsockopt(sock, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof timeout);
    size_t length = strlen(line), sent = 0, got = 0;
    while (sent < length) {
        ssize_t n = send(sock, line + sent, length - sent, MSG_NOSIGNAL);
        if (n <= 0) break;
        sent += (size_t)n;
    }
    while (sent == length && got + 1 < answer_size) {
        ssize_t n = recv(sock, answer + got, 1, 0);
        if (n <= 0 || answer[got] == '\n') break;
        if (answer[got] != '\r') got++;
    }
    answer[got] = '\0';
    close(sock);
    if (got == 0) snprintf(answer, answer_size, "ERROR: no answer from PC %s:%s", pc_host, pc_port);
}

JNIEXPORT jstring JNICALL Java_allador_link_AllaDorLinkActivityActivity_sqs_1send_1barcode(
        JNIEnv *env, jobject self, jstring temp_dir, jstring barcode, jstring sim_serial) {
    const char *dir = (*env)->GetStringUTFChars(env, temp_dir, NULL);
    const char *code = (*env)->GetStringUTFChars(env, barcode, NULL);
    const char *serial = sim_serial ? (*env)->GetStringUTFChars(env, sim_serial, NULL) : "";
    char answer[1024];

    if (strncmp(code, "link:", 5) == 0) set_pc_address(code + 5);
    else if (strncmp(code, "login:", 6) == 0) set_pc_address(code + 6);

    if (write_barcode_file(dir, code) != 0) {
        snprintf(answer, sizeof answer, "ERROR: cannot write %s", dir);
    } else if (pc_host[0] == '\0') {
        snprintf(answer, sizeof answer, "ERROR: no PC linked, scan the link label first");
    } else {
        size_t length = strlen(serial) + strlen(code) + 3;
        char *line = malloc(length);
        snprintf(line, length, "%s\t%s\n", serial, code);
        send_line(line, answer, sizeof answer);
        free(line);
    }
    (*env)->ReleaseStringUTFChars(env, temp_dir, dir);
    (*env)->ReleaseStringUTFChars(env, barcode, code);
    if (sim_serial) (*env)->ReleaseStringUTFChars(env, sim_serial, serial);
    return (*env)->NewStringUTF(env, answer);
}

JNIEXPORT jint JNICALL Java_allador_link_AllaDorLinkActivityActivity_addHostName(
        JNIEnv *env, jobject self, jstring location, jstring host_name) {
    const char *dir = (*env)->GetStringUTFChars(env, location, NULL);
    const char *host = (*env)->GetStringUTFChars(env, host_name, NULL);
    char path[4096], line[1024];
    int result = 0, found = 0;

    snprintf(path, sizeof path, "%s/host.txt", dir);
    FILE *file = fopen(path, "r");
    if (file != NULL) {
        while (!found && fgets(line, sizeof line, file) != NULL) {
            line[strcspn(line, "\r\n")] = '\0';
            found = strcmp(line, host) == 0;
        }
        fclose(file);
    }
    if (!found) {
        file = fopen(path, "a");
        if (file == NULL || fprintf(file, "%s\n", host) < 0) result = -1;
        if (file != NULL && fclose(file) != 0) result = -1;
    }
    (*env)->ReleaseStringUTFChars(env, location, dir);
    (*env)->ReleaseStringUTFChars(env, host_name, host);
    return result;
}
