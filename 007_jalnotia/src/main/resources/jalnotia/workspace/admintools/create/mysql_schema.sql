-- Organization database for MySQL (MariaDB), read by CreateOrganization and the ant tasks
-- (MySQLDatabaseHandle) and by the installer (OrganizationDatabaseWorker.CREATE_DUMP): the tables
-- of postgresql_schema.sql in MySQL's types. MySQL keeps the table names' case on Linux, so every
-- name is written as dataDump.xml, the mappings and the plain SQL of the program spell it.
-- The ids are AUTO_INCREMENT columns, read back with getGeneratedKeys (supportsGetGeneratedKeys)
-- and by Hibernate's native ids. No foreign keys are declared, as in the PostgreSQL schema.

-- The schema version. An organization database counts as initialized when this table exists.
CREATE TABLE DatabaseVersion (
  version bigint PRIMARY KEY
);

-- One row per program build that has used the database.
CREATE TABLE Version (
  id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  build bigint NOT NULL,
  version varchar(20) NOT NULL,
  time datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
  product varchar(50) NOT NULL
);

-- The ids of this table are the order numbers (OrderSession reserves them).
CREATE TABLE OrderNumberSequence (
  id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY
);

-- The IP rules of the admin login (IPRule) and of the shop (ClientIPRule), tried in RuleID
-- order. Allow 0 refuses a matching address.
CREATE TABLE IPRule (
  RuleID bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  IPAddress varchar(40) NOT NULL,
  SubnetMask varchar(40) NOT NULL,
  Allow varchar(1) NOT NULL DEFAULT '1'
);

CREATE TABLE ClientIPRule (
  RuleID bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  IPAddress varchar(40) NOT NULL,
  SubnetMask varchar(40) NOT NULL,
  Allow varchar(1) NOT NULL DEFAULT '1'
);

-- The product groups and products of the old product handlers (jalnotia.sse.product).
CREATE TABLE Groups (
  ID bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Name varchar(255),
  Parent varchar(20),
  Childs varchar(20),
  Data longtext,
  Visible varchar(5),
  Picture varchar(255),
  Info longtext,
  Position int
);

CREATE TABLE Products (
  ID bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  GroupID varchar(20),
  Position int,
  Visible varchar(5),
  ProductNumber varchar(255),
  Name varchar(255),
  Info longtext,
  ReferenceURL varchar(255),
  PictureURL varchar(255),
  Options longtext,
  PriceIn double,
  PriceOut double,
  VAT double,
  PriceGroup varchar(255),
  InStock varchar(40),
  AlarmLimit int,
  Amount int,
  Unit varchar(255),
  Description longtext,
  PictureFileName varchar(255)
);

-- The tables of the Hibernate mappings.

CREATE TABLE AccountCookie (
  id bigint NOT NULL AUTO_INCREMENT,
  cookie varchar(255) not null,
  customerId bigint,
  position int,
  primary key (id)
);

CREATE TABLE Answer (
  id bigint NOT NULL AUTO_INCREMENT,
  typeId int not null,
  value longtext,
  position int,
  questionId bigint,
  questionVersionId bigint,
  collectionId bigint not null,
  primary key (id)
);

CREATE TABLE AnswerCollection (
  id bigint NOT NULL AUTO_INCREMENT,
  primary key (id)
);

CREATE TABLE Basket (
  id bigint NOT NULL AUTO_INCREMENT,
  sessionId varchar(255),
  customerId varchar(255),
  orderId bigint,
  itemCode varchar(255),
  productId bigint,
  productName varchar(255),
  groupId bigint,
  quantity int,
  price double,
  weight double,
  totalweight double,
  vat double,
  total double,
  theme int,
  created datetime,
  openField1 longtext,
  openField2 longtext,
  openField3 longtext,
  openField4 longtext,
  openField5 longtext,
  primary key (id)
);

CREATE TABLE BasketOption (
  basketId bigint not null,
  optionValue varchar(255),
  position int not null,
  primary key (basketId, position)
);

CREATE TABLE CostCalculator (
  id bigint NOT NULL AUTO_INCREMENT,
  typeId bigint not null,
  parentId bigint,
  listIndex int,
  primary key (id)
);

CREATE TABLE CostCalculatorRule (
  id bigint NOT NULL AUTO_INCREMENT,
  typeId bigint not null,
  matchCondition double not null,
  priceRule varchar(255),
  calculatorId bigint,
  listIndex int,
  primary key (id)
);

CREATE TABLE Coupon (
  id bigint NOT NULL AUTO_INCREMENT,
  typeId bigint not null,
  code varchar(255) not null unique,
  name varchar(255) not null,
  itemCode varchar(255),
  generated date,
  given bool not null,
  givenTo varchar(255),
  used date,
  usedCount int not null,
  validUntil date,
  sumAfterActivate double,
  productCodes longtext,
  priceRangeMin double,
  priceRangeMax double,
  priceRule varchar(255),
  groupId bigint,
  primary key (id)
);

CREATE TABLE CouponGroup (
  id bigint NOT NULL AUTO_INCREMENT,
  title varchar(255) not null unique,
  primary key (id)
);

CREATE TABLE Customer (
  id bigint not null,
  customerNumber varchar(255) not null unique,
  created datetime,
  customerModified datetime,
  adminModified datetime,
  adminId bigint,
  contactPersonId bigint,
  login varchar(255),
  password varchar(255),
  lastVisit datetime,
  timesVisited int,
  totalSum double,
  averageSum double,
  averageProducts double,
  primaryGroupId bigint,
  primary key (id)
);

CREATE TABLE CustomerComment (
  id bigint NOT NULL AUTO_INCREMENT,
  customerComment longtext not null,
  created datetime not null,
  creatorId bigint not null,
  customerId bigint,
  primary key (id)
);

CREATE TABLE CustomerCustomerGroup (
  customerId bigint not null,
  groupId bigint not null,
  primary key (customerId, groupId)
);

CREATE TABLE CustomerGroup (
  id bigint NOT NULL AUTO_INCREMENT,
  name varchar(255) not null unique,
  priceGroup int,
  themeId bigint,
  primary key (id)
);

CREATE TABLE Elements (
  ID bigint NOT NULL AUTO_INCREMENT,
  TypeID bigint not null,
  pageId bigint,
  Name varchar(255),
  Html longtext,
  Style longtext,
  Structure longtext,
  Text longtext,
  Pictures longtext,
  CustomerData longtext,
  CheckboxAnswers longtext,
  Position int,
  primary key (ID)
);

CREATE TABLE ELogi (
  id bigint NOT NULL AUTO_INCREMENT,
  orderId bigint not null,
  processed bool not null,
  primary key (id)
);

CREATE TABLE EmailMessage (
  id bigint NOT NULL AUTO_INCREMENT,
  mailQueueId bigint,
  email varchar(255),
  sent bool not null,
  subject longtext,
  text longtext,
  attachmentText longtext,
  attachmentName varchar(255),
  emailFrom varchar(255),
  emailReplyTo varchar(255),
  emailReturnPath varchar(255),
  primary key (id)
);

CREATE TABLE EmailMessageRecipient (
  messageId bigint not null,
  recipientId bigint not null,
  position int not null,
  primary key (messageId, position)
);

CREATE TABLE EmailSource (
  id bigint NOT NULL AUTO_INCREMENT,
  type varchar(20) not null,
  name varchar(255),
  errors int,
  created datetime,
  emailContainerId bigint,
  restrictionContainerId bigint,
  primary key (id)
);

CREATE TABLE GroupVisit (
  id bigint NOT NULL AUTO_INCREMENT,
  time datetime not null,
  weekOfYear int,
  dayOfMonth int,
  dayOfWeek int,
  hourOfDay int,
  groupPath varchar(255),
  primary key (id)
);

CREATE TABLE Identification (
  id bigint NOT NULL AUTO_INCREMENT,
  code varchar(255) not null,
  name varchar(255),
  description longtext,
  active bool,
  primary key (id)
);

CREATE TABLE IdentificationHistory (
  id bigint NOT NULL AUTO_INCREMENT,
  time datetime,
  typeId int,
  identificationStatusId int,
  details longtext,
  transactionId bigint,
  position int,
  primary key (id)
);

CREATE TABLE IdentificationParameters (
  identificationId bigint not null,
  value longtext,
  name varchar(255) not null,
  primary key (identificationId, name)
);

CREATE TABLE IdentificationTransaction (
  id bigint NOT NULL AUTO_INCREMENT,
  time datetime,
  identificationMethod varchar(255),
  callerId varchar(255),
  returnUrl longtext,
  statusId int,
  primary key (id)
);

CREATE TABLE MailingList (
  id bigint NOT NULL AUTO_INCREMENT,
  containerId bigint,
  emailFrom varchar(255),
  emailReplyTo varchar(255),
  emailReturnPath varchar(255),
  emailErrorsTo varchar(255),
  subject longtext,
  message longtext,
  htmlMessage longtext,
  attachmentName varchar(255),
  additionalEmails longtext,
  additionalRestrictions longtext,
  currentTemplate bigint,
  locked bool not null,
  startTime datetime,
  successCounter int,
  errorCounter int,
  total int,
  primary key (id)
);

CREATE TABLE MailingListProductBlock (
  mailingListId bigint not null,
  productBlockId bigint not null,
  position int not null,
  primary key (mailingListId, position)
);

CREATE TABLE MessageEvents (
  ID bigint NOT NULL AUTO_INCREMENT,
  KeyField varchar(255),
  MessageTemplate bigint,
  primary key (ID)
);

CREATE TABLE MessageTemplate (
  ID bigint NOT NULL AUTO_INCREMENT,
  Name varchar(255),
  FromEmail varchar(255),
  ReplyTo varchar(255),
  ErrorsTo varchar(255),
  ReturnPath varchar(255),
  Subject longtext,
  Message longtext,
  MessageHtml longtext,
  ToCustomer bool,
  ToOther longtext,
  AttachHtml bool,
  AttachmentName varchar(255),
  primary key (ID)
);

CREATE TABLE MessageTemplateReceiver (
  MessageTemplate bigint not null,
  UserID varchar(255)
);

CREATE TABLE Options (
  ID bigint NOT NULL AUTO_INCREMENT,
  Name varchar(255) not null unique,
  Info longtext,
  Value longtext,
  primary key (ID)
);

CREATE TABLE OrderHistory (
  id bigint NOT NULL AUTO_INCREMENT,
  status bigint,
  creator varchar(255),
  comment longtext,
  creationTime datetime,
  orderId bigint,
  primary key (id)
);

CREATE TABLE OrderStats (
  id bigint NOT NULL AUTO_INCREMENT,
  time datetime not null,
  weekOfYear int,
  dayOfMonth int,
  dayOfWeek int,
  hourOfDay int,
  orderId bigint,
  groupPath varchar(255),
  productName varchar(255),
  quantity int not null,
  sum double not null,
  modified datetime,
  primary key (id)
);

CREATE TABLE OrderStatus (
  id bigint NOT NULL AUTO_INCREMENT,
  name varchar(255),
  eventId varchar(255),
  type int,
  primary key (id)
);

CREATE TABLE Ordr (
  id bigint not null,
  orderNumber bigint unique,
  customerId varchar(255),
  paymentMethod varchar(255),
  paymentCode varchar(255),
  deliveryMethod varchar(255),
  deliveryCode varchar(255),
  referenceNumber varchar(255),
  ipAddress varchar(255),
  total double,
  deliveryCost double,
  deliveryVat double,
  paymentCost double,
  paymentVat double,
  interestCost double,
  interestRate double,
  creationTime datetime,
  followUp longtext,
  cancelled bool,
  handlingStatus bigint,
  paymentStatus bigint,
  paymentTransactionId bigint,
  currPrimaryCode varchar(255),
  currSecondaryCode varchar(255),
  currPrimaryLabel varchar(255),
  currSecondaryLabel varchar(255),
  currPrimaryDecimals int,
  currSecondaryDecimals int,
  currPrimaryRoundingDecimals int,
  currSecondaryRoundingDecimals int,
  currPrimaryDecimalSeparator char(1),
  currSecondaryDecimalSeparator char(1),
  currRelation double,
  currClientFormat int,
  currAdminFormat int,
  primary key (id)
);

CREATE TABLE Page (
  id bigint NOT NULL AUTO_INCREMENT,
  typeId bigint not null,
  themeId bigint not null,
  name varchar(255),
  content longtext,
  primary key (id)
);

CREATE TABLE Payment (
  id bigint NOT NULL AUTO_INCREMENT,
  ClassName varchar(255) not null,
  paymentId varchar(255),
  Name varchar(255),
  Description longtext,
  Cost double,
  Active bool,
  Position int,
  PaymentCode varchar(255),
  Internal bool,
  External bool,
  PrivateKey longtext,
  PublicKey longtext,
  vatCategoryId bigint not null,
  primary key (id)
);

CREATE TABLE PaymentParameters (
  paymentId bigint not null,
  Value longtext,
  Name varchar(255) not null,
  primary key (paymentId, Name)
);

CREATE TABLE PaymentTransaction (
  id bigint NOT NULL AUTO_INCREMENT,
  time datetime,
  orderId varchar(255),
  callerId varchar(255),
  reference varchar(255),
  paymentMethod varchar(255),
  currencyCode varchar(255),
  language varchar(255),
  description longtext,
  returnUrl longtext,
  timedOut bool,
  statusId int,
  payerFirstName varchar(255),
  payerLastName varchar(255),
  payerStreet varchar(255),
  payerZipCode varchar(255),
  payerCity varchar(255),
  payerState varchar(255),
  payerCountryCode varchar(255),
  payerPhone varchar(255),
  payerEmail varchar(255),
  primary key (id)
);

CREATE TABLE PaymentTransactionItem (
  id bigint NOT NULL AUTO_INCREMENT,
  code varchar(255),
  name varchar(255),
  price double,
  quantity int,
  weight double,
  transactionId bigint,
  position int,
  primary key (id)
);

CREATE TABLE PaymentTransactionProperty (
  transactionId bigint not null,
  value longtext,
  name varchar(255) not null,
  primary key (transactionId, name)
);

CREATE TABLE PluginOption (
  id bigint NOT NULL AUTO_INCREMENT,
  name varchar(255) not null unique,
  value longtext,
  description longtext,
  primary key (id)
);

CREATE TABLE PricingContract (
  id bigint NOT NULL AUTO_INCREMENT,
  itemCode varchar(255),
  customerId varchar(255),
  customerGroupId varchar(255),
  pricingContractGroup varchar(255),
  priceRule varchar(255),
  primary key (id)
);

CREATE TABLE PrinettiTemplate (
  id bigint NOT NULL AUTO_INCREMENT,
  name varchar(255),
  primary key (id)
);

CREATE TABLE PrinettiTemplateSetting (
  id bigint NOT NULL AUTO_INCREMENT,
  name varchar(255) not null,
  value longtext,
  templateId bigint not null,
  primary key (id)
);

CREATE TABLE Product (
  id bigint NOT NULL AUTO_INCREMENT,
  itemCode varchar(255) not null unique,
  visible bool,
  name varchar(255) not null,
  price double,
  purchasePrice double,
  weight double,
  height double,
  width double,
  depth double,
  unitPrice double,
  unitType varchar(255),
  packetSize int,
  packetType varchar(255),
  defaultAmount int,
  minAmount int,
  maxAmount int,
  amountFactor int,
  created datetime,
  lastModified datetime,
  modifier varchar(255),
  supplierId varchar(255),
  supplierName varchar(255),
  supplierItemCode varchar(255),
  manufacturerId varchar(255),
  manufacturerName varchar(255),
  manufacturerItemCode varchar(255),
  title1 varchar(255),
  title2 varchar(255),
  title3 varchar(255),
  title4 varchar(255),
  slogan1 longtext,
  slogan2 longtext,
  slogan3 longtext,
  slogan4 longtext,
  textInfo1 longtext,
  textInfo2 longtext,
  textInfo3 longtext,
  textInfo4 longtext,
  picture1Upload varchar(255),
  picture1ReferenceURL varchar(255),
  picture1Alt varchar(255),
  picture2Upload varchar(255),
  picture2ReferenceURL varchar(255),
  picture2Alt varchar(255),
  picture3Upload varchar(255),
  picture3ReferenceURL varchar(255),
  picture3Alt varchar(255),
  picture4Upload varchar(255),
  picture4ReferenceURL varchar(255),
  picture4Alt varchar(255),
  picture5Upload varchar(255),
  picture5ReferenceURL varchar(255),
  picture5Alt varchar(255),
  file1Upload varchar(255),
  file1ReferenceURL varchar(255),
  file1LinkText varchar(255),
  file2Upload varchar(255),
  file2ReferenceURL varchar(255),
  file2LinkText varchar(255),
  file3Upload varchar(255),
  file3ReferenceURL varchar(255),
  file3LinkText varchar(255),
  file4Upload varchar(255),
  file4ReferenceURL varchar(255),
  file4LinkText varchar(255),
  file5Upload varchar(255),
  file5ReferenceURL varchar(255),
  file5LinkText varchar(255),
  openField1 longtext,
  openField2 longtext,
  openField3 longtext,
  openField4 longtext,
  openField5 longtext,
  openField6 longtext,
  openField7 longtext,
  openField8 longtext,
  openField9 longtext,
  openField10 longtext,
  openField11 longtext,
  openField12 longtext,
  openField13 longtext,
  openField14 longtext,
  openField15 longtext,
  openField16 longtext,
  openField17 longtext,
  openField18 longtext,
  openField19 longtext,
  openField20 longtext,
  vatCategoryId bigint not null,
  productTypeId bigint,
  settingsId bigint,
  inventoryName varchar(255),
  section varchar(255),
  shelf varchar(255),
  amount int,
  alarmLimit int,
  alarmText longtext,
  priceGroupRule1 varchar(255),
  priceGroupRule2 varchar(255),
  priceGroupRule3 varchar(255),
  priceGroupRule4 varchar(255),
  priceGroupRule5 varchar(255),
  priceGroupRule6 varchar(255),
  priceGroupRule7 varchar(255),
  priceGroupRule8 varchar(255),
  priceGroupRule9 varchar(255),
  priceGroupRule10 varchar(255),
  primary key (id)
);

CREATE TABLE ProductBlock (
  id bigint NOT NULL AUTO_INCREMENT,
  primary key (id)
);

CREATE TABLE ProductBlockProduct (
  productBlockId bigint not null,
  productId bigint not null,
  primary key (productBlockId, productId)
);

CREATE TABLE ProductGroup (
  id bigint NOT NULL AUTO_INCREMENT,
  name varchar(255),
  groupCode varchar(255),
  visible bool,
  infoText longtext,
  infoTextVisible bool,
  picture1Upload varchar(255),
  picture1URL varchar(255),
  picture1Alt varchar(255),
  productAmount int,
  parent bigint,
  position int,
  primary key (id)
);

CREATE TABLE ProductGroupAssociation (
  id bigint NOT NULL AUTO_INCREMENT,
  pid bigint,
  gid bigint,
  position int,
  primary key (id)
);

CREATE TABLE ProductListTemplates (
  ElementID bigint not null,
  StartHTML longtext,
  ProductHTML longtext,
  EndHTML longtext,
  GroupingHTML longtext,
  ErrorHTML longtext,
  GroupSize int,
  ProductPageLinkText varchar(255),
  NameMaxLength int,
  DescriptionMaxLength int,
  NameLink bool,
  UsePaging bool,
  ProductsPerPage int,
  NextPageLinkText varchar(255),
  PrevPageLinkText varchar(255),
  AddButtonURL varchar(255),
  AddWishlistButtonURL varchar(255),
  QuantityFieldSize int,
  ProductPromotionGroupID bigint,
  SaveButton varchar(255),
  RestoreButton varchar(255),
  UpdateButton varchar(255),
  DeleteItemButton varchar(255),
  DeleteAllButton varchar(255),
  AddAllButton varchar(255),
  OrderButton varchar(255),
  AddItemButton varchar(255),
  UpdateItemButton varchar(255),
  AddToWishlistButton varchar(255),
  AddAllWishlistButton varchar(255),
  OrderStatusSelector bigint,
  PictureLink bool,
  IdLink bool,
  SearchQuery longtext,
  PromotionCriteria int,
  primary key (ElementID)
);

CREATE TABLE ProductOption (
  id bigint NOT NULL AUTO_INCREMENT,
  name varchar(255) not null,
  productId bigint,
  position int,
  primary key (id)
);

CREATE TABLE ProductOptionChoice (
  id bigint NOT NULL AUTO_INCREMENT,
  value varchar(255),
  priceChange varchar(255),
  itemCodeChange varchar(255),
  optionAmount int,
  optionId bigint,
  position int,
  primary key (id)
);

CREATE TABLE ProductSettings (
  id bigint not null,
  pricesContainVat bool,
  commonPictureURL varchar(255),
  commonFileURL varchar(255),
  fileBaseURL varchar(255),
  defaultPictureReferenceURL varchar(255),
  defaultPictureUpload varchar(255),
  defaultPictureAlt varchar(255),
  useAmountRestrictions bool,
  keyForDirectLink varchar(255),
  stockRemovalPolicy int,
  stockReturnPolicy int,
  stockSalePolicy int,
  stockHidePolicy int,
  productRoundingPolicy int,
  useOptionBasedVisibility bool,
  useAlarmTexts bool,
  useContractPricing bool,
  useScalingPicture1 bool,
  thumbnailWidthPicture1 int,
  thumbnailHeightPicture1 int,
  useScalingPicture2 bool,
  thumbnailWidthPicture2 int,
  thumbnailHeightPicture2 int,
  useScalingPicture3 bool,
  thumbnailWidthPicture3 int,
  thumbnailHeightPicture3 int,
  useScalingPicture4 bool,
  thumbnailWidthPicture4 int,
  thumbnailHeightPicture4 int,
  useScalingPicture5 bool,
  thumbnailWidthPicture5 int,
  thumbnailHeightPicture5 int,
  primary key (id)
);

CREATE TABLE ProductSettingsSearchedProperty (
  settingsId bigint not null,
  property varchar(255)
);

CREATE TABLE ProductType (
  id bigint NOT NULL AUTO_INCREMENT,
  code varchar(255) not null unique,
  name varchar(255),
  viewConfiguration longtext,
  primary key (id)
);

CREATE TABLE ProductTypeFieldLabel (
  productTypeId bigint not null,
  label varchar(255),
  field varchar(255) not null,
  primary key (productTypeId, field)
);

CREATE TABLE QuantityPricingRule (
  id bigint NOT NULL AUTO_INCREMENT,
  threshold int,
  priceRule varchar(255),
  productId bigint,
  position int,
  primary key (id)
);

CREATE TABLE Question (
  id bigint NOT NULL AUTO_INCREMENT,
  discriminatorType bigint not null,
  typeId bigint,
  clientMode varchar(255),
  customerEnabled bool,
  orderEnabled bool,
  required bool,
  usedInMatchingEnabled bool,
  collectionId bigint,
  position int,
  primary key (id)
);

CREATE TABLE QuestionCollection (
  id bigint NOT NULL AUTO_INCREMENT,
  name varchar(255) unique,
  primary key (id)
);

CREATE TABLE QuestionSetting (
  id bigint NOT NULL AUTO_INCREMENT,
  name varchar(255) not null,
  value longtext,
  questionVersionId bigint,
  primary key (id)
);

CREATE TABLE QuestionValidator (
  id bigint NOT NULL AUTO_INCREMENT,
  discriminator varchar(255) not null,
  enabled bool,
  maxLength int,
  minLength int,
  whitelist longtext,
  questionId bigint,
  primary key (id)
);

CREATE TABLE QuestionVersion (
  id bigint NOT NULL AUTO_INCREMENT,
  label longtext,
  questionId bigint,
  position int,
  primary key (id)
);

CREATE TABLE Recipient (
  id bigint NOT NULL AUTO_INCREMENT,
  type varchar(20) not null,
  email varchar(255),
  sent bool not null,
  customerId bigint,
  orderId bigint,
  csvVars longtext,
  sourceId bigint,
  primary key (id)
);

CREATE TABLE Restriction (
  id bigint NOT NULL AUTO_INCREMENT,
  email varchar(255),
  sourceId bigint,
  primary key (id)
);

CREATE TABLE Settings (
  ID bigint NOT NULL AUTO_INCREMENT,
  Value longtext,
  Theme bigint not null,
  Name varchar(255),
  Info longtext,
  primary key (ID),
  unique (Theme, Name)
);

CREATE TABLE Shopdata (
  ID bigint NOT NULL AUTO_INCREMENT,
  Name varchar(255),
  Name2 varchar(255),
  Address varchar(255),
  AddressSpecifier varchar(255),
  PostalCode varchar(255),
  City varchar(255),
  PostOffice varchar(255),
  Country varchar(255),
  Puh1 varchar(255),
  Puh2 varchar(255),
  Fax1 varchar(255),
  Fax2 varchar(255),
  Email1 varchar(255),
  Email2 varchar(255),
  Email4 varchar(255),
  WWW varchar(255),
  LYCode varchar(255),
  Account1 varchar(255),
  Account2 varchar(255),
  LogoUrl varchar(255),
  Field varchar(255),
  Sale varchar(255),
  Employees bigint,
  FirmId bigint,
  primary key (ID)
);

CREATE TABLE SourceContainer (
  id bigint NOT NULL AUTO_INCREMENT,
  creationTimestamp bigint not null,
  blacklistOn bool not null,
  customerCheckOn bool not null,
  userId bigint,
  additionalEmailsId bigint,
  additionalRestrictionsId bigint,
  primary key (id)
);

CREATE TABLE SourceContainerCustomerGroup (
  containerId bigint not null,
  groupId bigint not null,
  primary key (containerId, groupId)
);

CREATE TABLE Theme (
  id bigint NOT NULL AUTO_INCREMENT,
  name varchar(255) not null unique,
  priceGroup int,
  primary key (id)
);

CREATE TABLE TransactionHistoryItem (
  id bigint NOT NULL AUTO_INCREMENT,
  time datetime,
  typeId int,
  transactionStatusId int,
  details longtext,
  transactionId bigint,
  position int,
  primary key (id)
);

CREATE TABLE Transport (
  ID bigint NOT NULL AUTO_INCREMENT,
  Name varchar(255) not null unique,
  Code varchar(255),
  Description longtext,
  Cost double not null,
  Position int not null,
  Active bool not null,
  External bool not null,
  Internal bool not null,
  vatCategoryId bigint not null,
  primary key (ID)
);

CREATE TABLE UserRight (
  userId bigint not null,
  accessZone varchar(40) not null,
  primary key (userId, accessZone)
);

CREATE TABLE Users (
  ID bigint NOT NULL AUTO_INCREMENT,
  UserID varchar(255) not null unique,
  Password varchar(255) not null,
  Name varchar(255),
  EMail varchar(255),
  GSM varchar(255),
  primary key (ID)
);

CREATE TABLE Vat (
  id bigint NOT NULL AUTO_INCREMENT,
  rate double not null,
  vatCategoryId bigint,
  vatRegionId bigint,
  primary key (id)
);

CREATE TABLE VatCategory (
  id bigint NOT NULL AUTO_INCREMENT,
  name varchar(100) not null unique,
  defaultRegionId bigint not null,
  primary key (id)
);

CREATE TABLE VatRegion (
  id bigint NOT NULL AUTO_INCREMENT,
  countryCodes longtext not null,
  name varchar(100) not null unique,
  primary key (id)
);

CREATE TABLE Visit (
  id bigint NOT NULL AUTO_INCREMENT,
  time datetime not null,
  weekOfYear int,
  dayOfMonth int,
  dayOfWeek int,
  hourOfDay int,
  referer varchar(255),
  primary key (id)
);

CREATE TABLE Wishlist (
  id bigint NOT NULL AUTO_INCREMENT,
  name varchar(255),
  customerId bigint,
  primary key (id)
);

CREATE TABLE WishlistItem (
  id bigint NOT NULL AUTO_INCREMENT,
  wishlistId bigint,
  productItemCode varchar(255) not null,
  quantity int not null,
  selectedChoices longtext,
  primary key (id)
);

create index PricingContractItemCode on PricingContract (itemCode);
