<?xml version="1.0" encoding="UTF-8"?>
<!--
  The manual page (StandAloneManual, Manual). The servlet gives this file as the source too; the
  manual is read with document() from ../xml/<lang>/: toc.xml, the chapter files and variables.xml.
  Left: the tab selectedTab (toc, var or search) with the contents, the variable contexts or the
  search form and its hits (searchResults: score¤¤¤id¤¤¤title, each ending in ½½½). Main: the
  chapter sectionID shown at its header headerID, or the variables of the context varContext.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:param name="sectionID" select="''"/>
  <xsl:param name="headerID" select="''"/>
  <xsl:param name="varContext" select="''"/>
  <xsl:param name="manualRootDir" select="'/sse.html/help/EN/'"/>
  <xsl:param name="lang" select="'en'"/>
  <xsl:param name="searchResults" select="''"/>
  <xsl:param name="searchWord" select="''"/>
  <xsl:param name="searchInformation" select="''"/>
  <xsl:param name="selectedTab" select="'toc'"/>
  <xsl:param name="tabNameToc" select="''"/>
  <xsl:param name="tabNameVar" select="''"/>
  <xsl:param name="tabNameSearch" select="''"/>
  <xsl:param name="firstChapterId" select="''"/>

  <xsl:variable name="xml" select="concat('../xml/', $lang, '/')"/>
  <xsl:variable name="toc" select="document(concat($xml, 'toc.xml'))/toc"/>
  <xsl:variable name="variables" select="document(concat($xml, 'variables.xml'))/variables"/>

  <xsl:template match="/">
    <html>
      <head>
        <title><xsl:value-of select="$toc/@title"/></title>
        <style type="text/css">
          body { font-family: Verdana, Arial, sans-serif; font-size: 13px; }
          td.left { vertical-align: top; width: 240px; background: #EEEEEE; }
          td.main { vertical-align: top; padding-left: 16px; }
          a.tab { padding: 2px 6px; border: 1px solid #999999; }
          a.selected { background: #FFFFFF; font-weight: bold; }
        </style>
      </head>
      <body>
        <xsl:if test="$headerID != ''">
          <xsl:attribute name="onload">location.hash='<xsl:value-of select="$headerID"/>';</xsl:attribute>
        </xsl:if>
        <table class="manual">
          <tr>
            <td class="left">
              <div class="tabs">
                <xsl:call-template name="tab"><xsl:with-param name="index" select="'toc'"/><xsl:with-param name="name" select="$tabNameToc"/></xsl:call-template>
                <xsl:call-template name="tab"><xsl:with-param name="index" select="'var'"/><xsl:with-param name="name" select="$tabNameVar"/></xsl:call-template>
                <xsl:call-template name="tab"><xsl:with-param name="index" select="'search'"/><xsl:with-param name="name" select="$tabNameSearch"/></xsl:call-template>
              </div>
              <xsl:choose>
                <xsl:when test="$selectedTab = 'var'">
                  <ul>
                    <xsl:for-each select="$variables/context">
                      <li><a href="?id={@id}"><xsl:value-of select="@title"/></a></li>
                    </xsl:for-each>
                  </ul>
                </xsl:when>
                <xsl:when test="$selectedTab = 'search'">
                  <form method="get">
                    <input type="hidden" name="index" value="search"/>
                    <input type="hidden" name="isSet" value="yes"/>
                    <input type="text" name="sw" value="{$searchWord}"/>
                    <input type="submit" value="{$tabNameSearch}"/>
                  </form>
                  <p><xsl:value-of select="$searchInformation"/></p>
                  <ol>
                    <xsl:call-template name="hits"><xsl:with-param name="rest" select="$searchResults"/></xsl:call-template>
                  </ol>
                </xsl:when>
                <xsl:otherwise>
                  <ul>
                    <xsl:for-each select="$toc/chapter">
                      <li><a href="?id={@sid}{h1/@hid}"><xsl:value-of select="h1"/></a></li>
                    </xsl:for-each>
                  </ul>
                </xsl:otherwise>
              </xsl:choose>
            </td>
            <td class="main">
              <xsl:choose>
                <xsl:when test="$varContext != ''">
                  <xsl:for-each select="$variables/context[@id = $varContext]">
                    <h1><xsl:value-of select="@title"/></h1>
                    <table>
                      <xsl:for-each select="var">
                        <tr><td><code>$<xsl:value-of select="@name"/>$</code></td><td><xsl:value-of select="."/></td></tr>
                      </xsl:for-each>
                    </table>
                  </xsl:for-each>
                </xsl:when>
                <xsl:when test="$sectionID != ''">
                  <xsl:apply-templates select="document(concat($xml, $sectionID))/chapter/*"/>
                </xsl:when>
              </xsl:choose>
            </td>
          </tr>
        </table>
      </body>
    </html>
  </xsl:template>

  <xsl:template name="tab">
    <xsl:param name="index"/>
    <xsl:param name="name"/>
    <a href="?index={$index}" class="tab">
      <xsl:if test="$selectedTab = $index"><xsl:attribute name="class">tab selected</xsl:attribute></xsl:if>
      <xsl:value-of select="$name"/>
    </a>
  </xsl:template>

  <xsl:template name="hits">
    <xsl:param name="rest"/>
    <xsl:if test="contains($rest, '½½½')">
      <xsl:variable name="hit" select="substring-before($rest, '½½½')"/>
      <xsl:variable name="idAndTitle" select="substring-after($hit, '¤¤¤')"/>
      <li>
        <a href="?id={substring-before($idAndTitle, '¤¤¤')}"><xsl:value-of select="substring-after($idAndTitle, '¤¤¤')"/></a>
        (<xsl:value-of select="substring-before($hit, '¤¤¤')"/> %)
      </li>
      <xsl:call-template name="hits"><xsl:with-param name="rest" select="substring-after($rest, '½½½')"/></xsl:call-template>
    </xsl:if>
  </xsl:template>

  <!-- the chapter files: headers with their ids as anchors, text elements as they are, links to other manual ids -->
  <xsl:template match="h1|h2">
    <xsl:element name="{local-name()}"><a name="{@hid}"/><xsl:apply-templates/></xsl:element>
  </xsl:template>

  <xsl:template match="p|ul|ol|li|b|i|code">
    <xsl:element name="{local-name()}"><xsl:apply-templates/></xsl:element>
  </xsl:template>

  <xsl:template match="link">
    <a href="?id={@id}"><xsl:apply-templates/></a>
  </xsl:template>
</xsl:stylesheet>
