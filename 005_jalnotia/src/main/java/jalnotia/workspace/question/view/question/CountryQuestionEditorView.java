/*
 * Renders the editor for a country question in three passes over one template: error messages for
 * the "option" field, a dropdown entry for every ISO country code known to Locale, and one row per
 * country already among the question's options. Each option row gets alternating row styling, up
 * and down move controls, and a list of all VAT regions in which those containing the country are
 * marked selected. Values taken from the option map are HTML-escaped before they reach the
 * template.
 */
package jalnotia.workspace.question.view.question;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.VatRegion;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.question.CountryQuestion;
import jalnotia.workspace.question.view.QuestionValueSource;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;
import jalnotia.workspace.view.util.SystemValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CountryQuestionEditorView extends TemplateView {

    protected void fillTemplate( HttpServletRequest request, Template template )
    {
        FormErrors errors = getController().getErrors( request, "questionForm" );
        LabelValueSource labels = LabelValueSource.create( request );
        SystemValueSource systemVS = new SystemValueSource();
        Template block;
        MessageValueSource messageVS;

        // Each error on the "option" field gets its own "optionError" block, filled from the
        // message and the request's labels.
        for ( Message message: errors.getErrors( "option" ) )
        {
            block = template.getBlock( "optionError" );
            messageVS = new MessageValueSource( message, labels );
            messageVS.fillTemplate( block );
            block.write();
        }

        QuestionForm questionForm = (QuestionForm) getController().getForm( request, "questionForm" );
        QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        CountryQuestion question = (CountryQuestion) manager.getQuestion( questionForm.getId() );
        // The dropdown offers every code Locale reports, whether or not it is already an option of
        // the question.
        String[] countrySigns = Locale.getISOCountries();
        Template dropdownBlock;
        for ( String countrySign : countrySigns )
        {
            dropdownBlock = template.getBlock( "dropdownlist" );
            dropdownBlock.setVariable( "countrycode", countrySign );
            dropdownBlock.write();
        }

        QuestionValueSource questionVS = new QuestionValueSource( question, labels );
        questionVS.fillTemplate( template );
        Map<String, String> countries = question.getOptions();
        // row is incremented before use, so the first option is row 1 (odd) and the last is row
        // countries.size().
        long row = 0;

        // Loaded once and reused for every option row.
        List<VatRegion> vrl = ManagerFactoryLocator.getManagerFactory().getProductManager().getVatRegions();

        for ( String countryCode : countries.keySet() ) {
            row++;
            Template optionBlock = template.getBlock( "country" );

            if ( row%2 == 0 ) optionBlock.getBlock( "evenRow" ).write();
            else optionBlock.getBlock( "oddRow" ).write();

            // The first row gets no "up" control and the last no "down" control; with three
            // options, row 1 gets only down, row 2 both and row 3 only up, while a single option
            // gets neither.
            if ( row > 1 )
            {
                block = optionBlock.getBlock( "up" );
                systemVS.fillTemplate( block );
                block.setVariable( "country_code", Utils.htmlentities( countryCode ) );
                block.write();
            }

            if ( row < countries.size() )
            {
                block = optionBlock.getBlock( "down" );
                systemVS.fillTemplate( block );
                block.setVariable( "country_code", Utils.htmlentities( countryCode ) );
                block.write();
            }

            // Every option row lists all VAT regions, and each region containing this country code
            // is marked "selected", so a country in two regions marks both.
            for ( VatRegion vatRegion : vrl ) {
                block = optionBlock.getBlock( "vatRegion" );
                BeanValueSource vatRegionVS = new BeanValueSource( "vatRegion", vatRegion );
                vatRegionVS.fillTemplate( block );
                if ( vatRegion.containsCountry( countryCode ) )
                    block.getBlock( "selected" ).write();
                block.write();
            }

            optionBlock.setVariable( "country_name", Utils.htmlentities( countries.get( countryCode ) ) );
            optionBlock.setVariable( "country_code", Utils.htmlentities( countryCode ) );
            systemVS.fillTemplate( optionBlock );
            optionBlock.write();
        }
    }

}
