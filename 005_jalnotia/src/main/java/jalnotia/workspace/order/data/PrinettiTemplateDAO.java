package jalnotia.workspace.order.data;

import jalnotia.data.DAO;
import jalnotia.workspace.order.domain.PrinettiTemplate;

/**
 * PrinettiTemplate persistence services.
 */
public interface PrinettiTemplateDAO extends DAO<PrinettiTemplate> {}
