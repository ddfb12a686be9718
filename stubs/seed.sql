-- Seed of the stand-in server: the data an operator would enter. Dates are relative to now.
-- Mandi prices (mandi_bhav) are made from the crops' base prices by server.py at DB creation.

INSERT INTO settings(key, value) VALUES
 ('version_code', '1'),
 ('minimum_points', '5000'),
 ('register_points', '1000'),
 ('news_read_points', '50'),
 ('news_mobile', '9414012345'),
 ('contact_email', 'sahayata@app.example'),
 ('contact_mobile', '9414054321'),
 ('contact_address', 'कृषि भवन, स्टेशन रोड, सीकर, राजस्थान 332001'),
 ('page_about', '<h3>हमारे बारे में</h3><p>यह ऐप गाँव के लोगों के लिए है: गाँव और शहर की खबरें, मंडी भाव, सामान की खरीद-बिक्री, सेवाएं और मंडी व किराये के वाहन, सब एक जगह।</p>'),
 ('page_terms', '<h3>नियम और शर्तें</h3><ol><li>केवल सही जानकारी डालें।</li><li>हर प्रोडक्ट, सर्विस और वाहन टीम की जाँच के बाद दिखाया जाता है।</li><li>खरीद-बिक्री का लेन-देन खरीदार और विक्रेता के बीच होता है।</li></ol>'),
 ('page_faq', '<h3>सामान्य प्रश्न</h3><p><b>प्रोडक्ट कैसे जोड़ें?</b><br>प्रोफाइल में "मेरे प्रोडक्ट" खोलें और नया प्रोडक्ट जोड़ें।</p><p><b>मंडी भाव कहाँ देखें?</b><br>होम पर "मंडी भाव" दबाएं।</p>'),
 ('page_wallet_terms', '<h3>वॉलेट की शर्तें</h3><ul><li>100 पॉइंट = 1 रुपया।</li><li>हर नए सदस्य के जुड़ने पर 10 रुपये।</li><li>हर नई खबर पढ़ने पर 50 पैसे।</li><li>कम से कम 50 रुपये होने पर निकासी हो सकती है।</li></ul>');

-- districts (parent 0), tehsils, grams
INSERT INTO city(id, city, pincode, parent, type) VALUES
 (1, 'सीकर', '332001', 0, '0'),
 (2, 'झुंझुनू', '333001', 0, '0'),
 (3, 'चूरू', '331001', 0, '0'),
 (11, 'दांतारामगढ़', '332403', 1, '1'),
 (12, 'फतेहपुर', '332301', 1, '1'),
 (21, 'नवलगढ़', '333042', 2, '1'),
 (22, 'चिड़ावा', '333026', 2, '1'),
 (31, 'सुजानगढ़', '331507', 3, '1'),
 (32, 'रतनगढ़', '331022', 3, '1'),
 (111, 'रामपुरा', '332404', 11, '2'),
 (112, 'सांवलोदा', '332405', 11, '2'),
 (113, 'पलसाना', '332406', 11, '2'),
 (121, 'बेसवा', '332302', 12, '2'),
 (122, 'रोलसाबसर', '332303', 12, '2'),
 (211, 'बसावा', '333043', 21, '2'),
 (212, 'गोठड़ा', '333044', 21, '2'),
 (221, 'अड़ूका', '333027', 22, '2'),
 (222, 'सुलताना', '333028', 22, '2'),
 (311, 'बीदासर', '331508', 31, '2'),
 (312, 'गोपालपुरा', '331509', 31, '2'),
 (321, 'लुहारा', '331023', 32, '2'),
 (322, 'भोजासर', '331024', 32, '2');

INSERT INTO mandi(id, mandi, city, tehsil, image, mandi_type, mandi_status, close_message) VALUES
 (1, 'सीकर कृषि उपज मंडी', 1, 11, 'media/mandi_sikar.png', '1', '0', ''),
 (2, 'फतेहपुर मंडी', 1, 12, 'media/mandi_fatehpur.png', '1', '0', ''),
 (3, 'झुंझुनू मंडी', 2, 21, 'media/mandi_jhunjhunu.png', '1', '0', ''),
 (4, 'चिड़ावा मंडी', 2, 22, 'media/mandi_chirawa.png', '0', '0', ''),
 (5, 'चूरू मंडी', 3, 31, 'media/mandi_churu.png', '1', '0', ''),
 (6, 'जयपुर मुहाना मंडी', 0, 0, 'media/mandi_jaipur.png', '0', '1', 'त्योहार के कारण आज मंडी बंद है'),
 (7, 'रतनगढ़ मंडी', 3, 32, 'media/mandi_ratangarh.png', '0', '1', 'साप्ताहिक अवकाश के कारण आज मंडी बंद है');

INSERT INTO fasal(id, fasal, base_price) VALUES
 (1, 'गेहूं', 2150), (2, 'सरसों', 5450), (3, 'चना', 5200), (4, 'बाजरा', 2350), (5, 'ग्वार', 5100), (6, 'मूंग', 7600);

INSERT INTO news_category(id, type, image, sort) VALUES
 (1, 'शहर की खबरें', 'media/news_city.png', 1),
 (2, 'खेती-बाड़ी', 'media/news_farming.png', 2),
 (3, 'सरकारी योजनाएं', 'media/news_schemes.png', 3),
 (4, 'गाँव की खबरें', 'media/news_village.png', 4),
 (7, 'अन्य', 'media/news_other.png', 5);

-- user 1 is the tests' user; 5 is blocked, 6 deleted
INSERT INTO users(id, mobile, name, photo, about, city, tehsil, gram, pincode, own_referal, used_referal, status, verified, created) VALUES
 (1, '9876543210', 'रामेश्वर शर्मा', 'media/user_1.png', 'किसान और ट्रैक्टर मालिक, रामपुरा', 1, 11, 111, '332404', 'RAMU2024', '', '1', 1, datetime('now','localtime','-90 days')),
 (2, '9812345670', 'सुरेश कुमार', '', 'बिजली का काम', 1, 11, 112, '332405', 'SURE1122', 'RAMU2024', '1', 1, datetime('now','localtime','-60 days')),
 (3, '9823456781', 'महेंद्र सिंह', '', 'पशु चिकित्सक', 2, 21, 211, '333043', 'MAHI2111', 'RAMU2024', '1', 1, datetime('now','localtime','-50 days')),
 (4, '9834567892', 'गीता देवी', '', '', 3, 31, 311, '331508', 'GITA3111', '', '1', 1, datetime('now','localtime','-40 days')),
 (5, '9845678903', 'रमेश लाल', '', '', 1, 12, 121, '332302', 'RAME1211', '', '0', 1, datetime('now','localtime','-30 days')),
 (6, '9856789014', 'पुराना सदस्य', '', '', 2, 22, 221, '333027', 'PURA2211', '', '-1', 1, datetime('now','localtime','-20 days'));

-- post ids 1..4 read by user 1 (see post_reads and the news credits below)
INSERT INTO posts(id, post_type, city_id, tehsil_id, post_city, post_title, post_description, post_image, iframe, num_views, patrakar_name, patrakar_image, patrakar_desc, user_id, publish_date) VALUES
 (1, 1, 1, 0, 0, 'सीकर मंडी में नया नीलामी चबूतरा शुरू', '<p>सीकर कृषि उपज मंडी में किसानों के लिए नया नीलामी चबूतरा शुरू हुआ। अब फसल बारिश से सुरक्षित रहेगी।</p>', 'media/news_1.png', '', 120, 'विनोद जांगिड़', 'media/patrakar_1.png', '<p>सीकर संवाददाता</p>', 0, datetime('now','localtime','-1 days')),
 (2, 1, 2, 0, 0, 'झुंझुनू में बारिश से फसलों को फायदा', '<p>बीते दो दिन की बारिश से चने और सरसों की फसल को लाभ मिलेगा।</p>', 'media/news_2.png', '', 85, 'अनिल सैनी', '', '<p>झुंझुनू संवाददाता</p>', 0, datetime('now','localtime','-2 days')),
 (3, 2, 0, 0, 0, 'सरसों की बुवाई का सही समय और तरीका', '<p>कृषि विशेषज्ञों के अनुसार अक्टूबर का पहला पखवाड़ा सरसों की बुवाई के लिए उत्तम है।</p>', 'media/news_3.png', '', 240, NULL, '', '', 0, datetime('now','localtime','-3 days')),
 (4, 3, 0, 0, 0, 'किसान सम्मान निधि की नई किस्त जारी', '<p>योजना की नई किस्त किसानों के खातों में भेजी गई। अपना नाम सूची में जाँचें।</p>', 'media/news_4.png', '', 510, NULL, '', '', 0, datetime('now','localtime','-4 days')),
 (5, 4, 1, 11, 111, 'रामपुरा में नया ट्यूबवेल लगा', '<p>गाँव रामपुरा में पीने के पानी के लिए नया ट्यूबवेल लगाया गया।</p>', 'media/news_5.png', '', 34, 'रामेश्वर शर्मा', 'media/user_1.png', 'किसान और ट्रैक्टर मालिक, रामपुरा', 1, datetime('now','localtime','-5 hours')),
 (6, 4, 1, 11, 112, 'सांवलोदा स्कूल में खेल प्रतियोगिता', '<p>राजकीय विद्यालय सांवलोदा में वार्षिक खेल प्रतियोगिता हुई।</p>', '', '', 12, 'सुरेश कुमार', '', 'बिजली का काम', 2, datetime('now','localtime','-2 days')),
 (7, 7, 0, 0, 0, 'अगले महीने पशु मेला लगेगा', '<p>जिले में अगले महीने बड़ा पशु मेला लगेगा, पशुपालक पंजीकरण करा लें।</p>', 'media/news_7.png', '', 64, NULL, '', '', 0, datetime('now','localtime','-6 days')),
 (8, 1, 1, 0, 0, 'सीकर में किसान प्रशिक्षण शिविर', '<p>कृषि विज्ञान केंद्र में तीन दिवसीय प्रशिक्षण शिविर शुरू।</p>', '', '<iframe width="320" height="180" src="https://www.example.com/embed/shivir"></iframe>', 40, 'विनोद जांगिड़', 'media/patrakar_1.png', '<p>सीकर संवाददाता</p>', 0, datetime('now','localtime','-8 days')),
 -- village news at a fixed noon time (12-hour display)
 (9, 4, 3, 31, 312, 'गोपालपुरा में पशु चिकित्सा शिविर', '<p>गोपालपुरा में पशुओं की मुफ्त जाँच का शिविर लगा।</p>', '', '', 7, NULL, '', '', 0, '2025-06-15 12:30:00');

INSERT INTO post_reads(user_id, post_id, created) VALUES
 (1, 1, datetime('now','localtime','-1 days')), (1, 2, datetime('now','localtime','-1 days')),
 (1, 3, datetime('now','localtime','-2 days')), (1, 4, datetime('now','localtime','-3 days')),
 (2, 3, datetime('now','localtime','-2 days'));

-- the ledger: referral credits (status 3), news reads (1), other credit (2), withdrawal (0)
INSERT INTO wallet(user_id, amount, reason, status, register_mobile, mobile_no, payment_type, created) VALUES
 (1, 10000, 'प्रमोशन बोनस', '2', NULL, NULL, NULL, datetime('now','localtime','-80 days')),
 (1, 1000, 'रेफरल बोनस', '3', '9812345670', NULL, NULL, datetime('now','localtime','-60 days')),
 (1, 1000, 'रेफरल बोनस', '3', '9823456781', NULL, NULL, datetime('now','localtime','-50 days')),
 (1, 5000, 'निकासी (Paytm)', '0', NULL, '9876543210', '1', datetime('now','localtime','-10 days')),
 (1, 50, 'खबर पढ़ने का इनाम', '1', NULL, NULL, NULL, datetime('now','localtime','-3 days')),
 (1, 50, 'खबर पढ़ने का इनाम', '1', NULL, NULL, NULL, datetime('now','localtime','-2 days')),
 (1, 50, 'खबर पढ़ने का इनाम', '1', NULL, NULL, NULL, datetime('now','localtime','-1 days')),
 (1, 50, 'खबर पढ़ने का इनाम', '1', NULL, NULL, NULL, datetime('now','localtime','-1 days')),
 (2, 50, 'खबर पढ़ने का इनाम', '1', NULL, NULL, NULL, datetime('now','localtime','-2 days')),
 (3, 3000, 'प्रमोशन बोनस', '2', NULL, NULL, NULL, datetime('now','localtime','-45 days'));

INSERT INTO product_category(id, category, image, parent, product_direction, sort) VALUES
 (1, 'पशु', 'media/pcat_animals.png', 0, '<ul><li>पशु को खुद देखकर ही खरीदें।</li><li>पूरी रकम पहले न भेजें।</li></ul>', 1),
 (11, 'गाय', 'media/pcat_cow.png', 1, '', 1),
 (12, 'भैंस', 'media/pcat_buffalo.png', 1, '', 2),
 (13, 'अन्य', '', 1, '', 3),
 (2, 'कृषि उपकरण', 'media/pcat_tools.png', 0, '<ul><li>मशीन चलाकर जाँच लें।</li><li>कागज़ात (आरसी, बिल) देख लें।</li></ul>', 2),
 (21, 'ट्रैक्टर', 'media/pcat_tractor.png', 2, '', 1),
 (22, 'थ्रेशर', 'media/pcat_thresher.png', 2, '', 2),
 (23, 'अन्य', '', 2, '', 3),
 (3, 'बीज और खाद', 'media/pcat_seeds.png', 0, '<ul><li>पैकेट की तारीख और बिल देखें।</li></ul>', 3),
 (4, 'पुराने वाहन', 'media/pcat_vehicles.png', 0, '<ul><li>आरसी और बीमा देखें।</li><li>ट्रांसफर के कागज़ पूरे कराएं।</li></ul>', 4),
 (41, 'मोटरसाइकिल', 'media/pcat_bike.png', 4, '', 1),
 (42, 'अन्य', '', 4, '', 2);

INSERT INTO service_category(id, category, image, parent, sort) VALUES
 (1, 'मिस्त्री', 'media/scat_mistri.png', 0, 1),
 (11, 'बिजली मिस्त्री', 'media/scat_electric.png', 1, 1),
 (12, 'प्लंबर', 'media/scat_plumber.png', 1, 2),
 (2, 'कृषि सेवा', 'media/scat_farm.png', 0, 2),
 (21, 'ट्रैक्टर जुताई', 'media/scat_plough.png', 2, 1),
 (22, 'पशु चिकित्सक', 'media/scat_vet.png', 2, 2),
 (3, 'दुकान', 'media/scat_shop.png', 0, 3),
 (4, 'अन्य', 'media/scat_other.png', 0, 4);

INSERT INTO products(id, user_id, product_name, product_price, product_description, category, whatsapp_no, num_views, isApprove, isSold, isEnabled, created) VALUES
 (1, 1, 'स्वराज 744 ट्रैक्टर', '450000', '<p>2018 मॉडल, 2200 घंटे चला, सभी कागज़ पूरे।</p>', '2,21', '9876543210', 58, '1', '0', '1', datetime('now','localtime','-5 days')),
 (2, 1, 'मुर्रा भैंस', '85000', '<p>दूसरा ब्यांत, रोज़ 12 लीटर दूध।</p>', '1,12', '9876543210', 0, '0', '0', '1', datetime('now','localtime','-1 days')),
 (3, 2, 'साहीवाल गाय', '60000', '<p>तीन साल की, शांत स्वभाव।</p>', '1,11', '9812345670', 22, '1', '0', '1', datetime('now','localtime','-3 days')),
 (4, 3, 'गेहूं बीज HD-2967 (40 किलो)', '3200', '<p>प्रमाणित बीज, बिल के साथ।</p>', '3', '9823456781', 15, '1', '0', '1', datetime('now','localtime','-7 days')),
 (5, 4, 'हीरो स्प्लेंडर बाइक', '35000', '<p>2016 मॉडल, अच्छी हालत।</p>', '4,41', '9834567892', 40, '1', '1', '1', datetime('now','localtime','-12 days')),
 (6, 2, 'थ्रेशर मशीन', '120000', '<p>बहुफसली थ्रेशर, एक सीज़न चला।</p>', '2,22', '9812345670', 9, '1', '0', '1', datetime('now','localtime','-9 days'));

INSERT INTO services(id, user_id, shop_name, about, whatsapp_no, category, num_views, shopAprove, shopOpen, created) VALUES
 (1, 1, 'शर्मा ट्रैक्टर सर्विस', '<p>खेत की जुताई, बुवाई और ढुलाई। समय पर काम।</p>', '9876543210', '2,21', 31, '1', '1', datetime('now','localtime','-20 days')),
 (2, 2, 'सुरेश इलेक्ट्रिकल्स', '<p>घर और ट्यूबवेल की बिजली का हर काम।</p>', '9812345670', '1,11', 18, '1', '1', datetime('now','localtime','-15 days')),
 (3, 3, 'महेंद्र पशु चिकित्सा केंद्र', '<p>पशुओं का इलाज और टीकाकरण, घर पर भी।</p>', '9823456781', '2,22', 27, '1', '1', datetime('now','localtime','-10 days')),
 (4, 4, 'गीता किराना स्टोर', '<p>रोज़ की ज़रूरत का सामान, घर पहुँच सेवा।</p>', '9834567892', '3', 11, '1', '1', datetime('now','localtime','-8 days')),
 (5, 1, 'शर्मा प्लंबिंग', '<p>पाइप फिटिंग और टंकी का काम।</p>', '9876543210', '1,12', 0, '0', '1', datetime('now','localtime','-1 days'));

INSERT INTO gallery(item_type, item_id, slot, image) VALUES
 ('product', 1, 1, 'media/product_tractor_1.png'), ('product', 1, 2, 'media/product_tractor_2.png'),
 ('product', 2, 1, 'media/product_buffalo.png'), ('product', 3, 1, 'media/product_cow.png'),
 ('product', 4, 1, 'media/product_seed.png'), ('product', 5, 1, 'media/product_bike.png'),
 ('product', 6, 1, 'media/product_thresher.png'),
 ('service', 1, 1, 'media/service_tractor.png'), ('service', 2, 1, 'media/service_electric.png'),
 ('service', 3, 1, 'media/service_vet.png'), ('service', 4, 1, 'media/service_shop.png');

INSERT INTO sliders(id, image, link, menu, category_id, menu_id, sort) VALUES
 (1, 'media/slider_1.png', '', '1', '0', '1', 1),
 (2, 'media/slider_2.png', '', '2', '0', '2', 2),
 (3, 'media/slider_3.png', 'https://www.example.com/kisan-yojana', '0', '0', '0', 3),
 (4, 'media/slider_4.png', '', '1', '2', '0', 4),
 (5, 'media/slider_5.png', '', '2', '2', '0', 5);

INSERT INTO vehicle_type(id, name, image, brand, type) VALUES
 (1, 'पिकअप', 'media/vtype_pickup.png', '', '0'),
 (2, 'ट्रैक्टर ट्रॉली', 'media/vtype_trolley.png', '', '0'),
 (3, 'ट्रक', 'media/vtype_truck.png', '', '0'),
 (4, 'ट्रैक्टर', 'media/vtype_tractor.png', 'महिंद्रा,स्वराज,सोनालिका,जॉन डियर', '1'),
 (5, 'जेसीबी', 'media/vtype_jcb.png', 'जेसीबी,एसीई', '1'),
 (6, 'कार', 'media/vtype_car.png', 'मारुति,महिंद्रा,टाटा', '1');

INSERT INTO vehicles(id, user_id, type, vehicle_type, owner_name, vehicle_no, rc_photo, vehicle_brand, num_seat, rate, isEnabled, isApproved, created) VALUES
 (1, 1, '0', 1, 'रामेश्वर शर्मा', 'RJ23GA1234', 'media/rc_1.png', '', '0', '', '1', '1', datetime('now','localtime','-30 days')),
 (2, 1, '1', 4, 'रामेश्वर शर्मा', 'RJ23GB5678', 'media/rc_2.png', 'स्वराज', '0', '800', '1', '1', datetime('now','localtime','-25 days')),
 (3, 2, '0', 2, 'सुरेश कुमार', 'RJ23GC1111', '', '', '0', '', '1', '1', datetime('now','localtime','-20 days')),
 (4, 3, '1', 6, 'महेंद्र सिंह', 'RJ18CA2222', '', 'महिंद्रा', '7', '12', '1', '1', datetime('now','localtime','-18 days')),
 (5, 3, '0', 3, 'महेंद्र सिंह', 'RJ18GA3333', '', '', '0', '', '1', '1', datetime('now','localtime','-16 days')),
 (6, 2, '1', 5, 'सुरेश कुमार', 'RJ23GD4444', '', 'जेसीबी', '0', '1200', '1', '1', datetime('now','localtime','-14 days')),
 (7, 4, '0', 1, 'गीता देवी', 'RJ10GA5555', '', '', '0', '', '1', '0', datetime('now','localtime','-2 days'));

INSERT INTO journeys(id, vehicle_id, from_city, from_tehsil, from_gram, to_mandi, startdate, journey_type) VALUES
 (1, 1, 1, 11, 111, 1, '', '0'),
 (2, 2, 1, 11, 111, 0, '', '0'),
 (3, 3, 1, 11, 112, 1, date('now','localtime','+2 days'), '1'),
 (4, 4, 2, 21, 211, 0, '', '0'),
 (5, 5, 2, 21, 211, 3, '', '0'),
 (6, 6, 1, 11, 111, 0, '', '0'),
 (7, 7, 3, 31, 311, 5, '', '0');

INSERT INTO notifications(user_id, type, title, message, image, link, post_id, is_read, created) VALUES
 (1, '6', 'प्रोडक्ट स्वीकृत', 'आपका प्रोडक्ट "स्वराज 744 ट्रैक्टर" स्वीकृत हो गया है।', '', '', 0, 1, datetime('now','localtime','-4 days')),
 (1, '1', 'वॉलेट में रेफरल बोनस जुड़ा', '9823456781 के जुड़ने पर 10.00 रुपये आपके वॉलेट में जोड़े गए', '', '', 0, 0, datetime('now','localtime','-2 days')),
 (1, '0', 'किसान मेले की जानकारी', 'इस बार का किसान मेला सीकर में लगेगा।', 'media/notif_mela.png', 'https://www.example.com/kisan-mela', 0, 0, datetime('now','localtime','-1 days')),
 (1, '2', '', '', '', '', 5, 0, datetime('now','localtime','-4 hours'));

INSERT INTO doubts(id, mobile, title, message, photo, created) VALUES
 (1, '9876543210', 'किराये का वाहन कैसे जोड़ें?', 'मैं अपना ट्रैक्टर किराये पर देना चाहता हूँ, कैसे जोड़ूँ?', '', datetime('now','localtime','-3 days'));

INSERT INTO doubt_chat(doubt_id, sender_type, message, image, is_read, created) VALUES
 (1, '1', 'प्रोफाइल में "मेरे किराये के वाहन" खोलकर "वाहन जोड़ें" दबाएं। जाँच के बाद वाहन दिखने लगेगा।', '', 0, datetime('now','localtime','-2 days'));
