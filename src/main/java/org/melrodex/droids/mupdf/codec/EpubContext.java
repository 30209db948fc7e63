/*
 * Opens documents by constructing a MuPdfDocument that is bound to this context and given the code
 * 3.
 */
package org.melrodex.droids.mupdf.codec;

import org.melrodex.core.codec.CodecDocument;

public class EpubContext extends MuPdfContext {

    @Override
    public CodecDocument openDocument(final String fileName, final String password) {
        return new MuPdfDocument(this, 3, fileName, password);
    }

}
