package com.peldara.player;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles XML parsing for latest version information.
 */
public class PlayerVersionsHandler extends DefaultHandler
{
   /**
    * Each version stays null until its element is seen with non-blank text. A later element of the
    * same name overwrites it.
    */
   private String windowsLiteVersion = null;
   private String linuxLiteVersion = null;
   private String macLiteVersion = null;
   private String windowsProVersion = null;
   private String linuxProVersion = null;
   private String macProVersion = null;
   /**
    * One buffer serves all elements. It is cleared at every start and end tag, so at an end tag it
    * holds only the text since the previous tag.
    */
   private StringBuffer mStringBuffer = new StringBuffer();

   /**
    * Callback to handle the extraction of character data from the XML document.
    */
   public void characters(char ch[], int start, int length)
   {
      try
      {
         // The parser may deliver an element's text in several calls, so the pieces are appended.
         mStringBuffer.append(ch, start, length);
      }
      catch (Exception e)
      {
         Trap.display(e);
      }
   }

   /**
    * Callback to handle the beginning of an XML element. Here it is used to clear a buffer that will store the character data for the element.
    */
   public void startElement(String uri, String name, String qualifiedName, Attributes attributes) throws SAXException
   {
      clearStringBuffer();
   }

   /**
    * Callback to handle a completed XML element, e.g. "<blah> </blah>". <br>
    * This uses the element name and the characters buffered since the element started.
    *
    * @param uri
    * @param name
    * @param qualifiedName
    */
   public void endElement(String uri, String name, String qualifiedName) throws SAXException
   {
      // Without namespace processing the parser passes an empty local name, so the qualified name
      // is used instead.
      if ((name == null) || ("".equals(name)))
      {
         name = qualifiedName;
      }
      String buf = mStringBuffer.toString().trim();

      // Blank or whitespace-only text leaves the stored value unchanged. Element names match
      // case-insensitively, and other elements are ignored.
      if (!buf.equals(""))
      {
         if (name.equalsIgnoreCase("windows_lite"))
         {
            windowsLiteVersion = buf;
         }
         else if (name.equalsIgnoreCase("linux_lite"))
         {
            linuxLiteVersion = buf;
         }
         else if (name.equalsIgnoreCase("mac_lite"))
         {
            macLiteVersion = buf;
         }
         else if (name.equalsIgnoreCase("windows_pro"))
         {
            windowsProVersion = buf;
         }
         else if (name.equalsIgnoreCase("linux_pro"))
         {
            linuxProVersion = buf;
         }
         else if (name.equalsIgnoreCase("mac_pro"))
         {
            macProVersion = buf;
         }
      }
      clearStringBuffer();

   }

   /**
    * @return current version of Windows Lite from the parsed data
    */
   public String getWindowsLiteVersion()
   {
      return (windowsLiteVersion);
   }

   /**
    * @return current version of Linux Lite from the parsed data
    */
   public String getLinuxLiteVersion()
   {
      return (linuxLiteVersion);
   }

   /**
    * @return current version of Mac Lite from the parsed data
    */
   public String getMacLiteVersion()
   {
      return (macLiteVersion);
   }

   /**
    * @return current version of linux-Pro from the parsed data
    */
   public String getLinuxProVersion()
   {
      return linuxProVersion;
   }

   /**
    * @param linuxProVersion set linux-Pro version from code
    */
   public void setLinuxProVersion(String linuxProVersion)
   {
      this.linuxProVersion = linuxProVersion;
   }

   /**
    * @return current version of mac-Pro from the parsed data
    */
   public String getMacProVersion()
   {
      return macProVersion;
   }

   /**
    * @param macProVersion set mac-Pro version from code
    */
   public void setMacProVersion(String macProVersion)
   {
      this.macProVersion = macProVersion;
   }

   /**
    * @return current version of windows-Pro from the parsed data
    */
   public String getWindowsProVersion()
   {
      return windowsProVersion;
   }

   /**
    * @param windowsProVersion set windows-Pro version from code
    */
   public void setWindowsProVersion(String windowsProVersion)
   {
      this.windowsProVersion = windowsProVersion;
   }

   private void clearStringBuffer()
   {
      try
      {
         int sz = mStringBuffer.length();
         if (sz > 0)
         {
            // delete empties the buffer in place and returns the same buffer.
            mStringBuffer = mStringBuffer.delete(0, sz);
         }
      }
      catch (Exception e)
      {
         Trap.display(e);
      }
   }
}
