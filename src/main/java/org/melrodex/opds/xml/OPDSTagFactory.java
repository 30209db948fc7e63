/*
 * Provides a single shared XmlTagFactory instance, and the private constructor prevents creating
 * any others.
 */
package org.melrodex.opds.xml;

import org.emdev.common.xml.tags.XmlTagFactory;

public class OPDSTagFactory extends XmlTagFactory {

    public static final OPDSTagFactory instance = new OPDSTagFactory();

    private OPDSTagFactory() {
    }

}
