<?xml version="1.0" encoding="UTF-8"?>
<!--
  Build step of the search index: turns a language's toc.xml and its chapter files into the
  simpleManual.xml that BuildIndex reads, one chapter entry per header (h1, h2) with the text up
  to the next header.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/toc">
    <simpleManual>
      <xsl:for-each select="chapter">
        <xsl:variable name="sid" select="@sid"/>
        <xsl:for-each select="document(@sid, .)/chapter/*[self::h1 or self::h2]">
          <xsl:variable name="header" select="generate-id()"/>
          <chapter>
            <xmlfile><xsl:value-of select="$sid"/></xmlfile>
            <headerid><xsl:value-of select="@hid"/></headerid>
            <title><xsl:value-of select="."/></title>
            <text>
              <xsl:for-each select="following-sibling::*[not(self::h1 or self::h2)][generate-id(preceding-sibling::*[self::h1 or self::h2][1]) = $header]">
                <xsl:value-of select="."/><xsl:text> </xsl:text>
              </xsl:for-each>
            </text>
          </chapter>
        </xsl:for-each>
      </xsl:for-each>
    </simpleManual>
  </xsl:template>
</xsl:stylesheet>
