package com.bumptech.glide.load;

import pool.ApiService;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Utility class for reading image metadata such as orientation, image type,
 * and JPEG MPF presence from various sources using one or more
 * {@link ImageHeaderParser} instances.
 */
public final class a_2 {

  /**
   * Callback interface used to unify parsing from different input sources.
   */
  private interface l_2 {
    /**
     * Parses the image type using the provided parser.
     *
     * @param parser the image header parser
     * @return the parsed {@link ImageType}
     * @throws IOException if reading from the input source fails
     */
    ImageType a(ImageHeaderParser parser) throws IOException;
  }

  /**
   * Each parser gets its own stream over the file descriptor, rewound just before. The first
   * result other than -1 wins.
   */
  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  public static int a(
      @NonNull List<ImageHeaderParser> parsers,
      @NonNull final ParcelFileDescriptorRewinder rewinder,
      @NonNull final ApiService apiService)
      throws IOException {
    k_2 cb =
        new k_2() {
          @Override
          public int a(ImageHeaderParser parser) throws IOException {
            RecyclableBufferedInputStream is = null;
            try {
              is =
                  new RecyclableBufferedInputStream(
                      new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), apiService);
              // The stream is released in finally, so its buffer is let go even when the parser
              // throws.
              return parser.getOrientation(is, apiService);
            } finally {
              if (is != null) {
                is.release();
              }
              // Rewinds again after each parser, so the next parser and any later reader of the
              // descriptor start at the beginning of the file.
              rewinder.rewindAndGet();
            }
          }
        };
    return d(parsers, cb);
  }

  /**
   * Retrieves the orientation of an image from an InputStream using a list of image header parsers.
   *
   * @param parsers An unmodifiable list of image header parsers.
   * @param maybeWrapped InputStream to use. May be wrapped.
   * @param apiService Byte array pool for obtaining a byte array to process file content.
   * @return The orientation of the image, or -1 if the orientation cannot be determined.
   * @throws IOException If there is an error reading from the input stream.
   */
  public static int b(
      @NonNull List<ImageHeaderParser> parsers,
      @Nullable InputStream maybeWrapped,
      @NonNull final ApiService apiService)
      throws IOException {
    if (maybeWrapped == null) {
      return -1;
    }
    // Every parser has to read the header from the same point, which needs mark/reset. Streams
    // that lack it are wrapped.
    if (!maybeWrapped.markSupported()) {
      maybeWrapped = new RecyclableBufferedInputStream(maybeWrapped, apiService);
    }
    // Each parser reads from the mark and the stream is reset afterwards.
    final InputStream is = maybeWrapped;
    // Mark limit of 5 * 1024 * 1024 = 5,242,880 bytes. A parser that reads past this may make
    // reset() fail with an IOException.
    is.mark(5 * 1024 * 1024);
    k_2 cb =
        new k_2() {
          @Override
          public int a(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(is, apiService);
            } finally {
              // Resets in finally, so the next parser starts at the mark even if this one threw.
              // The caller also gets the stream back at the mark.
              is.reset();
            }
          }
        };
    return d(parsers, cb);
  }

  /**
   * Retrieves the orientation of an image from a ByteBuffer using a list of image header parsers.
   *
   * @param parsers A list of image header parsers.
   * @param buffer ByteBuffer to use.
   * @param apiService Byte array pool for obtaining a byte array to process file content.
   * @return The orientation of the image, or -1 if the orientation cannot be determined.
   * @throws IOException If there is an error reading from the input stream.
   */
  public static int c(
      @NonNull List<ImageHeaderParser> parsers,
      @Nullable final ByteBuffer buffer,
      @NonNull final ApiService apiService)
      throws IOException {
    // A null buffer gives -1, the same value as when no parser knows the orientation.
    if (buffer == null) {
      return -1;
    }
    k_2 cb =
        new k_2() {
          @Override
          public int a(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(buffer, apiService);
            } finally {
              // Rewinds after each parser so the next one sees the whole buffer from the start.
              buffers.BufferRewinder.rewind(buffer);
            }
          }
        };
    return d(parsers, cb);
  }

  /**
   * List order is priority: the first type other than UNKNOWN is returned. An empty list gives
   * UNKNOWN. An IOException from a parser propagates and skips the rest.
   */
  private static ImageType h(
      @NonNull final List<ImageHeaderParser> parsers, final l_2 cb) throws IOException {
    final int size = parsers.size();
    for (int i = 0; i < size; i++) {
      final ImageHeaderParser parser = parsers.get(i);
      final ImageType type = cb.a(parser);
      if (type != ImageType.UNKNOWN) {
        return type;
      }
    }
    return ImageType.UNKNOWN;
  }

  /** Callback interface for parsing an integer value from an image header parser. */
  private interface k_2 {
    /**
     * Parses an integer value from the given {@link ImageHeaderParser}.
     *
     * @param parser the image header parser
     * @return the parsed integer value
     * @throws IOException if reading from the input source fails
     */
    int a(ImageHeaderParser parser) throws IOException;
  }

  /**
   * Same per-parser descriptor handling as the orientation variant, but returns the image type.
   */
  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  @NonNull
  public static ImageType e(
      @NonNull List<ImageHeaderParser> parsers,
      @NonNull final ParcelFileDescriptorRewinder rewinder,
      @NonNull final ApiService apiService)
      throws IOException {
    return h(
        parsers,
        new l_2() {
          @Override
          public ImageType a(ImageHeaderParser parser) throws IOException {
            RecyclableBufferedInputStream is = null;
            try {
              is =
                  new RecyclableBufferedInputStream(
                      new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), apiService);
              return parser.getType(is);
            } finally {
              if (is != null) {
                is.release();
              }
              rewinder.rewindAndGet();
            }
          }
        });
  }

  /**
   * Returns the {@link ImageHeaderParser.ImageType} read from the image header in the
   * {@link java.io.InputStream} using the given {@link ImageHeaderParser}s.
   *
   * @param parsers An unmodifiable list of {@link com.bumptech.glide.load.ImageHeaderParser}s.
   * @param maybeWrapped The {@link java.io.InputStream} to use. May be {@code null}.
   * @param apiService the byte array pool to allocate a byte array
   */
  @NonNull
  public static ImageHeaderParser.ImageType f(
      @NonNull List<ImageHeaderParser> parsers,
      @Nullable InputStream maybeWrapped,
      @NonNull final ApiService apiService)
      throws IOException {
    // null gives UNKNOWN instead of throwing.
    if (maybeWrapped == null) {
      return ImageType.UNKNOWN;
    }
    if (!maybeWrapped.markSupported()) {
      maybeWrapped = new RecyclableBufferedInputStream(maybeWrapped, apiService);
    }
    // Each parser reads from the mark and the stream is reset afterwards.
    final InputStream is = maybeWrapped;
    // Same 5,242,880-byte mark limit as the orientation read. Each parser must stay within it for
    // reset() to work.
    is.mark(5 * 1024 * 1024);
    return h(
        parsers,
        new l_2() {
          @Override
          public ImageType a(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getType(is);
            } finally {
              is.reset();
            }
          }
        });
  }

  /**
   * Returns the {@link ImageHeaderParser.ImageType} read from the image header in the {@link
   * ByteBuffer} using the given {@link ImageHeaderParser}s.
   *
   * @param parsers A list of {@link ImageHeaderParser}s.
   * @param buffer the {@link ByteBuffer} containing the image to determine the image type of.
   */
  @NonNull
  public static ImageHeaderParser.ImageType g(
      @NonNull List<ImageHeaderParser> parsers, @Nullable final ByteBuffer buffer)
      throws IOException {
    // Unlike the other variants, no array pool is passed, because getType on a ByteBuffer takes
    // none.
    if (buffer == null) {
      return ImageType.UNKNOWN;
    }
    return h(
        parsers,
        new l_2() {

          @Override
          public ImageType a(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getType(buffer);
            } finally {
              buffers.BufferRewinder.rewind(buffer);
            }
          }
        });
  }

  /**
   * MPF check over a file descriptor. Each parser gets a freshly rewound stream, and the
   * descriptor is rewound again afterwards.
   */
  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  public static boolean i(
      @NonNull List<ImageHeaderParser> parsers,
      @NonNull final ParcelFileDescriptorRewinder rewinder,
      @NonNull final ApiService apiService)
      throws IOException {
    j_2 cb =
        new j_2() {
          @Override
          public boolean a(ImageHeaderParser parser) throws IOException {
            RecyclableBufferedInputStream is = null;
            try {
              is =
                  new RecyclableBufferedInputStream(
                      new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), apiService);
              return parser.hasJpegMpf(is, apiService);
            } finally {
              if (is != null) {
                is.release();
              }
              rewinder.rewindAndGet();
            }
          }
        };
    return l(parsers, cb);
  }

  /**
   * Returns {@code true} as soon as one of the parsers reports a JPEG MPF segment, or {@code false}
   * if none does or the stream is {@code null}.
   *
   * @param parsers An unmodifiable list of {@link com.bumptech.glide.load.ImageHeaderParser}s.
   * @param maybeWrapped An {@link java.io.InputStream} which may be wrapped. May be {@code null}.
   * @param apiService A byte array pool to allocate a byte array.
   */
  public static boolean j(
      @NonNull List<ImageHeaderParser> parsers,
      @Nullable InputStream maybeWrapped,
      @NonNull final ApiService apiService)
      throws IOException {
    // A null stream counts as having no MPF segment.
    if (maybeWrapped == null) {
      return false;
    }
    if (!maybeWrapped.markSupported()) {
      maybeWrapped = new RecyclableBufferedInputStream(maybeWrapped, apiService);
    }
    // Each parser reads from the mark and the stream is reset afterwards.
    final InputStream is = maybeWrapped;
    is.mark(5 * 1024 * 1024);
    j_2 cb =
        new j_2() {
          @Override
          public boolean a(ImageHeaderParser parser) throws IOException {
            try {
              return parser.hasJpegMpf(is, apiService);
            } finally {
              is.reset();
            }
          }
        };
    return l(parsers, cb);
  }

  /**
   * Returns {@code true} as soon as one of the parsers reports a JPEG MPF segment in the
   * ByteBuffer.
   *
   * @param parsers A list of image header parsers.
   * @param buffer ByteBuffer to use.
   * @param apiService Byte array pool for obtaining a byte array to process file content.
   * @throws IOException If there is an error reading from the buffer.
   */
  public static boolean k(
      @NonNull List<ImageHeaderParser> parsers,
      @Nullable final ByteBuffer buffer,
      @NonNull final ApiService apiService)
      throws IOException {
    // A null buffer counts as having no MPF segment.
    if (buffer == null) {
      return false;
    }
    j_2 cb =
        new j_2() {
          @Override
          public boolean a(ImageHeaderParser parser) throws IOException {
            try {
              return parser.hasJpegMpf(buffer, apiService);
            } finally {
              buffers.BufferRewinder.rewind(buffer);
            }
          }
        };
    return l(parsers, cb);
  }

  /**
   * -1 means "unknown" here, so no parser can report -1 as a real orientation. An empty list gives
   * -1, and exceptions stop the loop.
   */
  private static int d(
      @NonNull final List<ImageHeaderParser> parsers, final k_2 cb) throws IOException {
    final int size = parsers.size();
    for (int i = 0; i < size; i++) {
      final ImageHeaderParser parser = parsers.get(i);
      final int result = cb.a(parser);
      if (result != -1) {
        return result;
      }
    }
    return -1;
  }

  /** Callback interface for asking a parser whether an image contains a JPEG MPF segment. */
  private interface j_2 {
    /**
     * Returns {@code true} if the given {@link ImageHeaderParser} reports a JPEG MPF segment.
     *
     * @param parser the image header parser
     * @return {@code true} if the parser reports a JPEG MPF segment; {@code false} otherwise
     * @throws IOException if reading from the input source fails
     */
    boolean a(ImageHeaderParser parser) throws IOException;
  }

  /**
   * Stops at the first parser that reports MPF. An empty list gives false.
   */
  private static boolean l(
      @NonNull final List<ImageHeaderParser> parsers, final j_2 cb) throws IOException {
    final int size = parsers.size();
    for (int i = 0; i < size; i++) {
      final ImageHeaderParser parser = parsers.get(i);
      final boolean result = cb.a(parser);
      if (result) {
        return true;
      }
    }
    return false;
  }
}
