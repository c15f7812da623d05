/*
 * Feeds Android's print framework a PDF built by hand from a list of bitmaps. onLayout reports one
 * page per bitmap, and onWrite asks toPdf for the whole file and copies it to the printer's
 * descriptor. toPdf writes each object through addObject, which records the object's byte offset
 * and numbers objects in the order they are added; those offsets then become the cross-reference
 * table at the end. The bitmap list is read at both steps, so it must keep the same size between
 * layout and write.
 */
package print;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Prints a PDF with one page per bitmap, each page the size of its bitmap in points, showing the
 * bitmap as an RGB image.
 */
public class BitmapPrintAdapter extends PrintDocumentAdapter {

    private final ArrayList<Bitmap> bitmaps;

    public BitmapPrintAdapter(ArrayList<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        // The true flag tells the framework the content changed; the page count is just the list
        // size, so an empty list reports zero pages.
        callback.onLayoutFinished(new PrintDocumentInfo.Builder("document.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(bitmaps.size())
                .build(), true);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        try (OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            out.write(toPdf());
            // toPdf always produces every page, so the callback reports ALL_PAGES.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (IOException e) {
            callback.onWriteFailed(e.getMessage());
        }
    }

    private byte[] toPdf() throws IOException {
        // Objects: 1 catalog, 2 page tree, then page, content and image for each bitmap.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // Byte position of each object in order; index k holds object k+1, since addObject numbers
        // an object by the list size after adding to it.
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < bitmaps.size(); i++) {
            // Page objects sit at 3, 6, 9 and so on; two bitmaps give the kids "3 0 R 6 0 R ".
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        addObject(pdf, offsets, "<</Type/Catalog/Pages 2 0 R>>", null);
        addObject(pdf, offsets, "<</Type/Pages/Kids[" + kids + "]/Count " + bitmaps.size() + ">>", null);
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int first = 3 + 3 * i;
            addObject(pdf, offsets, "<</Type/Page/Parent 2 0 R/MediaBox[0 0 " + width + " " + height + "]/Resources<</XObject<</Im "
                    + (first + 2) + " 0 R>>>>/Contents " + (first + 1) + " 0 R>>", null);
            // Scales the unit-square image to width by height points so it fills the MediaBox; a
            // 200 by 100 bitmap gives "q 200 0 0 100 0 0 cm /Im Do Q".
            byte[] content = ("q " + width + " 0 0 " + height + " 0 0 cm /Im Do Q").getBytes(StandardCharsets.US_ASCII);
            addObject(pdf, offsets, "<</Length " + content.length + ">>", content);
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(image)) {
                // write(int) keeps only the low eight bits, so the three shifts emit red, green
                // and blue of each ARGB pixel and the alpha byte is dropped.
                for (int pixel : pixels) {
                    deflater.write(pixel >> 16);
                    deflater.write(pixel >> 8);
                    deflater.write(pixel);
                }
            }
            addObject(pdf, offsets, "<</Type/XObject/Subtype/Image/Width " + width + "/Height " + height
                    + "/ColorSpace/DeviceRGB/BitsPerComponent 8/Filter/FlateDecode/Length " + image.size() + ">>", image.toByteArray());
        }
        int xref = pdf.size();
        // The count includes the free entry for object 0; one bitmap makes five objects and so "0
        // 6".
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry is exactly 20 bytes: a ten-digit offset, generation 00000, the n flag,
            // then a space and a newline.
            table.append(String.format("%010d 00000 n \n", offset));
        }
        write(pdf, table + "trailer\n<</Size " + (offsets.size() + 1) + "/Root 1 0 R>>\nstartxref\n" + xref + "\n%%EOF\n");
        return pdf.toByteArray();
    }

    private static void addObject(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] stream) throws IOException {
        offsets.add(pdf.size());
        // The object number is read after the add, so the first object written is object 1.
        write(pdf, (offsets.size()) + " 0 obj\n" + dictionary + "\n");
        if (stream != null) {
            write(pdf, "stream\n");
            pdf.write(stream);
            write(pdf, "\nendstream\n");
        }
        write(pdf, "endobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String text) {
        // US-ASCII gives one byte per character, so pdf.size() offsets and the Length values stay
        // true byte counts.
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        pdf.write(bytes, 0, bytes.length);
    }
}
